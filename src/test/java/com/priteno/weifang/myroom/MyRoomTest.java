/*
 * Exercises the tenant's first tab. It covers the room list with refresh, paging and an expired
 * session. It covers a room's page, whose red dot compares the newest messages on the server with
 * what the message screen has cached. It also covers the message screen's lists, their pages, and
 * the repair status set by a long press. The message lists are found by tag: 0 for rent, 1 for
 * shared fees and 2 for repairs. The unpaid fixed list is found by id. The server's monitor is
 * held around two actions, so that one answer arrives only after both.
 */
package com.priteno.weifang.myroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priteno.core.framework.BaseFunPlugin;
import com.priteno.core.ui.widget.XListView;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.myroom.po.GuestRoomSourceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The tenant's first tab: my rooms, a room's page and its red dot, my messages. */
public class MyRoomTest extends TenantTestBase {

	/**
	 * Overloads AppTestBase.rows(ListView). For an XListView argument this more specific method is
	 * chosen, and it returns the wrapped adapter, so positions count data rows only.
	 */
	private static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String roomName(XListView list, int position) {
		// Rows hold GuestRoomSourceItem objects, and the cast fails on any other item.
		return ((GuestRoomSourceItem) rows(list).getItem(position)).getRoomName();
	}

	@Test
	public void myRoomsListRefreshesAndLoadsMore() {
		// With the tenant's own room, these make 21 rooms, newest first. 21号房 heads page 1, and
		// 1号房 is the only row on page 2, at index 20.
		for (int i = 2; i <= 21; i++) {
			addGuest("guest-" + i, "房客" + i, i, String.format("2024-01-02 08:00:%02d", i));
		}
		logInTenant();
		XListView list = (XListView) page().findViewById(R.id.room_source_list);
		waitForText(list, "21号房");
		assertEquals(20, rows(list).getCount());
		View first = rowOf(list, "21号房");
		assertEquals(1, findTexts(first, "阳光小区").size());
		assertEquals(1, findTexts(first, "3栋2单元501").size());
		assertEquals(1, findTexts(first, "3室2厅1卫").size());
		assertEquals(View.GONE, page().findViewById(R.id.room_source_add_tip_linear).getVisibility());

		// a load-more that fails says so, leaves no thread behind and asks the same page next time
		loadMoreFailing(list);
		assertEquals("网络连接错误", latestToast());
		// Matches by class-name prefix, so nested and anonymous thread classes of BaseFunPlugin
		// are counted too.
		assertTrue(Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(BaseFunPlugin.class.getName())));
		loadMore(list);
		waitFor("page 2", () -> rows(list).getCount() == 21);
		assertEquals("1号房", roomName(list, 20));
		// Page 2 was the last, so another load adds nothing and the count stays 21.
		loadMore(list);
		waitForToast("已经是最后一页");
		assertEquals(21, rows(list).getCount());

		addGuest("guest-22", "新房客", 22, "2024-01-03 08:00:00");
		pullDown(list);
		// A refresh starts again from page 1: the new room leads, and the list drops back to 20
		// rows.
		waitFor("refreshed page 1", () -> "22号房".equals(roomName(list, 0)));
		assertEquals(20, rows(list).getCount());

		// an expired session: log in again from the start
		server.dropSessions();
		// The refresh request meets the dropped session, which sends the app to the splash screen.
		pullDown(list);
		waitForStarted(main, SplashActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void roomPageAndRedDotFollowTheCachedMessages() throws Exception {
		// a second landlord's room with the newest repair: the dot follows all of my messages
		synchronized (server) {
			// A second landlord whose guest record carries the tenant's phone, so the tenant has
			// rooms under two landlords. Its repair is newer than any of the first landlord's
			// repairs.
			String other = server.addUser("13800000003", PASSWORD, 1);
			server.sources.add(record("id", "src-b", "name", "翠苑小区", "userId", other, "addTime", "2024-01-01 08:00:00"));
			server.rooms.add(record("id", "room-b", "name", "8号房", "srcId", "src-b"));
			server.guests.add(record("id", "guest-b", "name", "张三", "phone", TENANT, "srcId", "src-b", "roomId", "room-b",
					"userId", other, "addTime", "2024-01-01 08:00:00"));
			server.repairs.add(record("id", "rep-b", "srcId", "src-b", "guestId", "guest-b", "guestName", "张三",
					"ownerId", other, "part", "窗户", "description", "关不上", "status", "1", "addTime", "2024-02-10 09:00:00"));
		}
		logInTenant();
		XListView list = (XListView) page().findViewById(R.id.room_source_list);
		waitForText(list, "1号房");
		clickRow(list, "1号房");
		View detail = page();
		String url = loadedUrl((WebView) detail.findViewById(R.id.main_webview));
		assertTrue(url, url.startsWith("http://127.0.0.1:8090/roomSource/toViewMyRoom?postStr="));
		String html = fetch(url);
		assertTrue(html, html.contains("<h1>张三</h1>") && html.contains("1号房"));
		// nothing cached yet: the server has newer messages
		View dot = detail.findViewById(R.id.red_alert_icon);
		waitFor("red dot", () -> dot.getVisibility() == View.VISIBLE);

		// Opening the messages hides the dot at once, before any list has been read.
		clickIn(detail, R.id.top_menu_email);
		assertEquals(View.GONE, dot.getVisibility());
		// Loading every list fills the cache that the next visit compares with.
		viewEveryMessageList(page());
		clickIn(page(), R.id.top_menu_back);
		clickIn(page(), R.id.top_menu_back);

		// the cache is as new as the server: no dot, once the server has answered
		int asked = server.requests("/src/notice");
		clickRow(list, "1号房");
		waitFor("the notice answer", () -> server.requests("/src/notice") > asked);
		// A dot that stays hidden changes nothing visible, so settle gives the notice callback
		// time to run before the check.
		settle(300);
		assertEquals(View.GONE, page().findViewById(R.id.red_alert_icon).getVisibility());
		clickIn(page(), R.id.top_menu_back);

		// a newer repair on the server: the dot shows again
		synchronized (server) {
			// This repair is newer than every cached message, so the dot shows again.
			server.repairs.add(record("id", "rep-2", "srcId", "src-a", "guestId", "guest-a", "guestName", "张三",
					"ownerId", landlordId, "part", "门锁", "description", "坏了", "status", "1", "addTime", "2024-03-01 09:00:00"));
		}
		clickRow(list, "1号房");
		View dot2 = page().findViewById(R.id.red_alert_icon);
		waitFor("red dot again", () -> dot2.getVisibility() == View.VISIBLE);
	}

	/** Opens the rent, unpaid fixed, unpaid shared-fee and repair lists, each as loaded. */
	private void viewEveryMessageList(View msgs) {
		// Each wait makes sure one list's answer is on screen before the next tab is opened.
		waitForText(msgs, "2024-02-01 00:00:00");
		clickIn(msgs, R.id.weifang_need_pay_msg_linear);
		waitForText(msgs, "固定费用欠");
		clickIn(msgs, R.id.average_fee_txt);
		waitForText(msgs, "均摊费用欠");
		clickIn(msgs, R.id.weifang_repaire_msg_linear);
		waitForText(msgs, "水龙头");
	}

	/** Logs the tenant in and opens the messages of room 1号房. */
	private View openMyMessages() {
		logInTenant();
		XListView list = (XListView) page().findViewById(R.id.room_source_list);
		waitForText(list, "1号房");
		clickRow(list, "1号房");
		clickIn(page(), R.id.top_menu_email);
		return page();
	}

	@Test
	public void eachMessageListKeepsItsOwnRepliesAndPages() {
		synchronized (server) {
			// Twenty-two repairs plus the tenant's existing one: 20 on page 1, and 23 after page
			// 2. Two-digit seconds keep the times in sortable order.
			for (int i = 10; i < 32; i++) {
				server.repairs.add(record("id", "rep-" + i, "srcId", "src-a", "guestId", "guest-a", "guestName", "张三",
						"ownerId", landlordId, "part", "部件" + i, "description", "坏了", "status", "1",
						"addTime", "2024-01-10 09:00:" + i));
			}
		}
		View msgs = openMyMessages();
		XListView rent = (XListView) msgs.findViewWithTag(0);
		waitForText(rent, "2024-02-01 00:00:00");
		// the rent answer that comes after the repair tab was opened is not shown as repairs
		synchronized (server) {
			// Holding the monitor keeps the rent refresh's answer waiting until the repair tab is
			// open.
			pullDown(rent);
			clickIn(msgs, R.id.weifang_repaire_msg_linear);
		}
		XListView repairs = (XListView) msgs.findViewWithTag(2);
		waitFor("repairs page 1", () -> rows(repairs).getCount() == 20);
		// a failed load-more asks the same page next time
		loadMoreFailing(repairs);
		loadMore(repairs);
		waitFor("repairs page 2", () -> rows(repairs).getCount() == 23);
	}

	@Test
	public void feeRowsWithADateOnlyOrNoPeriodShowWhatTheyHave() {
		synchronized (server) {
			// One bill with a period given as dates only, and one with no period at all, next to
			// the existing unpaid fixed bill: three rows in all.
			server.fixBills.add(bill("fix-d", "900", "0", "900", "2024-01-20 09:00:00", "startTime", "2024-03-01",
					"endTime", "2024-05-31"));
			server.fixBills.add(bill("fix-n", "700", "0", "700", "2024-01-15 09:00:00"));
			server.averageBills.add(bill("ave-d", "20", "0", "20", "2024-01-05", "aveMy", "1", "aveTotal", "2"));
		}
		View msgs = openMyMessages();
		clickIn(msgs, R.id.weifang_need_pay_msg_linear);
		XListView fixed = (XListView) msgs.findViewById(R.id.main_xlist01);
		waitFor("unpaid fixed bills", () -> rows(fixed).getCount() == 3);
		List<String> periods = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			periods.add(((TextView) rows(fixed).getView(i, null, fixed).findViewById(R.id.date_value)).getText().toString());
		}
		// Compared as sets, so the row order is not fixed. The bill without a period shows empty
		// text.
		assertEquals(new HashSet<String>(Arrays.asList("2024/2-2月", "2024/3-5月", "")), new HashSet<String>(periods));
		clickIn(msgs, R.id.average_fee_txt);
		// The shared-fee bill whose time has only a date still shows its month.
		waitForText(msgs.findViewWithTag(1), "2024/1月");
	}

	@Test
	public void myMessagesAndRepairStatus() {
		View msgs = openMyMessages();
		// rent: the newest fixed bill
		XListView rent = (XListView) msgs.findViewWithTag(0);
		waitForText(rent, "2024-02-01 00:00:00");
		// Only the newest fixed bill is listed under rent.
		assertEquals(1, rows(rent).getCount());
		// unpaid: the fixed one of 1600 (the paid one is not there), then the shared-fee one
		clickIn(msgs, R.id.weifang_need_pay_msg_linear);
		XListView fixed = (XListView) msgs.findViewById(R.id.main_xlist01);
		waitForText(fixed, "1600");
		assertTrue(findTexts(fixed, "补交").isEmpty());
		assertEquals(1, rows(fixed).getCount());
		assertEquals(1, findTexts(fixed, "2024/2-2月").size());
		clickIn(msgs, R.id.average_fee_txt);
		waitForText(msgs.findViewWithTag(1), "88.5");
		assertTrue(findTexts(msgs.findViewWithTag(1), "补交").isEmpty());
		// repairs: a long press sets the status
		clickIn(msgs, R.id.weifang_repaire_msg_linear);
		XListView repairs = (XListView) msgs.findViewWithTag(2);
		waitForText(repairs, "未修");
		View row = rowOf(repairs, "水龙头");
		// its word "查看" shows the description in a dialog
		clickIn(findTexts(row, "查看").get(0), R.id.room_client_repqire_desc);
		assertEquals(1, findTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "漏水").size());
		// The long-click listener is called directly with the row's position instead of a touch,
		// and the status is then chosen in the dialog.
		repairs.getOnItemLongClickListener().onItemLongClick(repairs, row, repairs.getPositionForView(row), 0);
		clickDialogButton("已修");
		waitForToast("修改成功");
		waitForText(repairs, "已修");
		// Index 0 is the repair the server started with, the one shown as 水龙头. Status 2 is the
		// state shown as 已修.
		assertEquals("2", server.repairs.get(0).getString("status"));

		// Looked up again after the list reloaded, rather than reusing the earlier row view.
		row = rowOf(repairs, "水龙头");
		repairs.getOnItemLongClickListener().onItemLongClick(repairs, row, repairs.getPositionForView(row), 0);
		clickDialogButton("未修");
		waitForText(repairs, "未修");
		assertEquals("1", server.repairs.get(0).getString("status"));
	}
}

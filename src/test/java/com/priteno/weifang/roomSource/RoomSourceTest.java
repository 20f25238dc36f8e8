/*
 * Robolectric tests that drive the landlord's room source tab against the test server from
 * AppTestBase. Each test seeds sources through addSource for the landlord registered in
 * landlord(), logs in and waits until the list shows the expected rows. It then acts on views and
 * checks the result against four things: the rows, the RoomSourceItem cache read back through
 * DbUtils, toasts and dialogs, and the server's own lists. start() fills main and list, which
 * names() and the search helpers read, so those helpers work only after start() or an equivalent
 * login. Results that arrive later are awaited with waitFor or by idling the main looper.
 */
package com.priteno.weifang.roomSource;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priteno.core.db.po.SearchItem;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.AppTestBase;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.MainActivity;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.roomSource.po.RoomSourceItem;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.db.sqlite.Selector;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The landlord's room sources (RoomSourcePlugin, the first tab): list, sort, search, detail, add, delete. */
public class RoomSourceTest extends AppTestBase {

	/**
	 * User id the server returned for the landlord; every addSource call ties its source to it, so
	 * landlord() has to run before any seeding.
	 */
	private String me;
	private MainActivity main;
	private ListView list;

	@Before
	public void landlord() {
		me = server.addUser(LANDLORD, PASSWORD, 1);
	}

	/** Logs in and waits for the first tab's list to show this many sources. */
	private void start(int shown) {
		main = logInToMain(LANDLORD, PASSWORD);
		list = (ListView) main.findViewById(R.id.room_source_list);
		// Waits for an exact count: with 21 seeded sources, start(20) expects the first page to
		// stop at 20 rows.
		waitFor(shown + " sources", () -> rows(list).size() == shown);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// rows(list) hands back the adapter's items as plain Objects; each is cast to
		// RoomSourceItem, so the names come in the order the list shows them.
		for (Object item : rows(list)) {
			names.add(((RoomSourceItem) item).getName());
		}
		return names;
	}

	private List<String> cached() throws Exception {
		List<String> names = new ArrayList<String>();
		// Reads every cached RoomSourceItem from the same SQLite store the app writes; the tests
		// compare it with names() by list equality, so the cache must hold the same rows in the
		// same order.
		for (Object item : DbUtils.create(app()).findAll(Selector.from(RoomSourceItem.class))) {
			names.add(((RoomSourceItem) item).getName());
		}
		return names;
	}

	@Test
	public void listLoadsPagesRefreshesAndCaches() throws Exception {
		// Seconds 01 to 21 in addTime make 房源21 the newest; with the newest first, page 1 shows
		// 房源21 down to 房源02 and page 2 holds only 房源01.
		for (int i = 1; i <= 21; i++) {
			addSource(me, String.format("src-%02d", i), String.format("房源%02d", i), 1, String.format("2024-01-01 10:00:%02d", i));
		}
		start(20);
		assertEquals("房源21", names().get(0));
		assertEquals(names(), cached());

		// "查看更多" appends page 2; a page with nothing more says so and keeps the rows
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View more = findTexts(list, "查看更多").get(0);
		more.performClick();
		waitFor("page 2", () -> rows(list).size() == 21);
		assertEquals("房源01", names().get(20));
		more.performClick();
		waitForToast("已经是最后一页");
		assertEquals(21, rows(list).size());

		// pulling the list's top down reloads page 1 from the server
		addSource(me, "src-22", "房源22", 1, "2024-01-01 10:00:22");
		// The list goes back to its top before pullDown; the server now has 22 sources, so the
		// refresh should give 20 rows headed by 房源22 in place of the 21 shown.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullDown(list);
		waitFor("refresh", () -> rows(list).size() == 20 && names().get(0).equals("房源22"));
		// The refresh rewrites the cache too: it must again equal the 20 rows on screen, not the
		// 21 loaded before.
		assertEquals(names(), cached());

		// an expired session sends the app back to its start
		server.dropSessions();
		// The old 查看更多 view still serves as the trigger; with the sessions dropped, its request is
		// expected to send the app to SplashActivity.
		more.performClick();
		waitForStarted(main, SplashActivity.class);
	}

	@Test
	public void sortsByEmptyRoomsFromTheMenu() {
		// The fourth argument sets the count that weifang_empty_num shows: 3 for 多空房, 1 for 少空房.
		// 少空房 is newer, so it starts on top.
		addSource(me, "src-many", "多空房", 3, "2024-01-01 10:00:01");
		addSource(me, "src-few", "少空房", 1, "2024-01-01 10:00:02");
		start(2);
		assertEquals(asList("少空房", "多空房"), names());
		// Two rounds on the same menu entry: the first puts the most empty rooms first, the second
		// goes back to the fewest first, so the entry toggles the direction.
		for (List<String> order : asList(asList("多空房", "少空房"), asList("少空房", "多空房"))) {
			click(main, R.id.top_menu_list);
			// The menu is a PopupWindow, reached through Robolectric's record of the latest popup
			// shown, not through the activity's view tree.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView menu = (ListView) popup.getContentView().findViewById(R.id.drop_down_list);
			// Clicks position 0 with the 空房数量 row's view, so the test takes that entry to be the
			// menu's first.
			menu.performItemClick(findTexts(menu, "空房数量").get(0), 0, 0);
			waitFor("order " + order, () -> names().equals(order));
			assertFalse(popup.isShowing());
		}
		// After the second round 少空房 is on top again, and its row shows its count 1 as text.
		assertEquals("1", ((TextView) rowView(list, 0).findViewById(R.id.weifang_empty_num)).getText().toString());
	}

	/** Opens the search page from the list and returns it. */
	private View openSearch() {
		click(main, R.id.top_menu_search);
		View search = page(main);
		// Focusing the field and idling is what brings up the history list, which the search tests
		// below check right after opening.
		EditText edit = (EditText) search.findViewById(R.id.oc_search_edit_text);
		edit.requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		return search;
	}

	private void search(String text) {
		EditText edit = (EditText) openSearch().findViewById(R.id.oc_search_edit_text);
		edit.setText(text);
		// Submits as the keyboard's send key would; no button is pressed for these searches.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list shows only this source (none when null) under the search banner. */
	private void assertFiltered(String condition, String name) {
		// A null name expects an empty list, as when a history term matches no source; the banner
		// must still show with the term as its title.
		waitFor("search " + condition, () -> names().equals(name == null ? asList() : asList(name)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.room_source_search_tip_linear).getVisibility());
		assertEquals(condition, ((TextView) main.findViewById(R.id.room_search_condition_title)).getText().toString());
	}

	@Test
	public void searchesKeepsHistoryAndClearsIt() throws Exception {
		addSource(me, "src-sun", "阳光花园", 1, "2024-01-01 10:00:01");
		addSource(me, "src-green", "翠苑小区", 1, "2024-01-01 10:00:02");
		start(2);
		View search = openSearch();
		// With no search stored yet, the history stays hidden; pressing search with an empty field
		// only gives a toast, and back then leaves the page.
		assertEquals(View.GONE, search.findViewById(R.id.room_source_search_history_list).getVisibility());
		search.findViewById(R.id.top_menu_search).performClick();
		assertEquals("请输入搜索条件", latestToast());
		search.findViewById(R.id.top_menu_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		search("翠苑");
		assertFiltered("翠苑", "翠苑小区");
		search("阳光");
		assertFiltered("阳光", "阳光花园");

		// the history, newest first, on focus; a tap searches again
		ListView history = (ListView) openSearch().findViewById(R.id.room_source_search_history_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(3, history.getChildCount());
		assertEquals(1, findTexts(history.getChildAt(2), "清除搜索记录").size());
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertFiltered("翠苑", "翠苑小区");

		history = (ListView) openSearch().findViewById(R.id.room_source_search_history_list);
		// Child 2 must still be the clear row after 翠苑 was searched a second time, so the test
		// relies on a repeated term not adding another entry. Clearing empties both the shown list
		// and the SearchItem table.
		history.performItemClick(history.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, findTexts(history, "暂无搜索记录").size());
		assertEquals(0, DbUtils.create(app()).findAll(Selector.from(SearchItem.class)).size());
		// the searches left the cached list whole
		assertEquals(asList("翠苑小区", "阳光花园"), cached());
	}

	@Test
	public void rowOpensTheSourcesWebPage() {
		addSource(me, "src-sun", "阳光花园", 2, "2024-01-01 10:00:01");
		start(1);
		// A press of 0 ms is a tap; longPressDeletesAfterTheDialog passes 1000 for a long press.
		// The tap opens the detail page with its WebView.
		touchRow(list, 0, 0);
		WebView web = (WebView) page(main).findViewById(R.id.main_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded address carries the tapped source's id, here src-sun, in its path, with a
		// postStr query after it.
		assertTrue(url, url.startsWith("http://127.0.0.1:8090/roomSource/toViewRoomSourceInfo/src-sun?postStr="));
		page(main).findViewById(R.id.top_menu_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getActiveFragment() instanceof RoomSourceListFragment);
	}

	@Test
	public void addsASourceFromTheForm() {
		// Logs in without start(), as there are no sources to wait for.
		main = logInToMain(LANDLORD, PASSWORD);
		list = (ListView) main.findViewById(R.id.room_source_list);
		click(main, R.id.top_menu_add);
		View form = page(main);
		// Saving the empty form fails with a toast and keeps the form (RoomSourceFragment) in
		// front.
		form.findViewById(R.id.top_menu_save).performClick();
		waitForToast("保存失败");
		assertTrue(main.getActiveFragment() instanceof RoomSourceFragment);

		int[] ids = {R.id.room_source_name, R.id.room_source_building, R.id.room_source_unit, R.id.room_source_no,
				R.id.room_source_room, R.id.room_source_hall, R.id.room_source_toilet};
		String[] values = {"新房源", "7", "1", "102", "3", "1", "1"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		form.findViewById(R.id.top_menu_save).performClick();
		waitForToast("保存成功");
		waitFor("the new source", () -> names().equals(asList("新房源")));
		assertEquals(View.GONE, main.findViewById(R.id.room_source_add_tip_linear).getVisibility());
		// The row joins the typed fields: building 7, unit 1 and number 102 give 7栋1单元102; room 3,
		// hall 1 and toilet 1 give 3室1厅1卫. The 3 rooms also show as 3 empty and make 3 rooms on
		// the server.
		View row = rowView(list, 0);
		assertEquals("7栋1单元102", ((TextView) row.findViewById(R.id.room_source_no)).getText().toString());
		assertEquals("3室1厅1卫", ((TextView) row.findViewById(R.id.room_source_condition)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.weifang_empty_num)).getText().toString());
		// Reads the server's lists while holding its monitor, the lock the tests take whenever
		// they touch those lists.
		synchronized (server) {
			assertEquals(3, server.rooms.size());
		}
	}

	@Test
	public void aFailedLoadMoreOrADeleteLeavesTheNextPageRight() {
		// 22 sources, so page 1 holds 20 and page 2 holds 2; this is the data the shared paging
		// check in AppTestBase runs on.
		for (int i = 1; i <= 22; i++) {
			addSource(me, String.format("src-%02d", i), String.format("房源%02d", i), 1, String.format("2024-01-01 10:00:%02d", i));
		}
		start(20);
		assertPagingAfterAFailureAndADelete(list);
	}

	@Test
	public void longPressDeletesAfterTheDialog() throws Exception {
		addSource(me, "src-keep", "保留", 1, "2024-01-01 10:00:01");
		addSource(me, "src-gone", "删除我", 2, "2024-01-01 10:00:02");
		start(2);
		// Row 0 is 删除我, the newer one; the 1000 ms press is a long press, and the list must stay
		// in front with only the dialog over it.
		touchRow(list, 0, 1000);
		// the long press alone: the dialog over the list, no detail page behind it
		assertTrue(main.getActiveFragment() instanceof RoomSourceListFragment);
		assertEquals(1, findTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除房源").size());
		clickDialogButton("确定");
		waitForToast("删除房源成功!");
		waitFor("row gone", () -> names().equals(asList("保留")));
		assertEquals(asList("保留"), cached());
		synchronized (server) {
			// Deleting 删除我 also removed its 2 rooms: only 保留's 1 source and 1 room are left.
			assertEquals(1, server.sources.size());
			assertEquals(1, server.rooms.size());
		}
	}

	@Test
	public void historyRowScrolledIntoTheClearRowsPlaceSearches() throws Exception {
		addSource(me, "src-sun", "阳光花园", 1, "2024-01-01 10:00:01");
		start(1);
		// The user id the login stored as a cookie, given to each seeded SearchItem so the rows
		// belong to the logged-in landlord.
		String userId = CookieUtil.getCookieValue(app(), "userId");
		for (int i = 1; i <= 15; i++) {
			SearchItem item = new SearchItem();
			item.setId("history-" + i);
			item.setSearchTitle("记录" + i);
			// saveTime 1 to 15 sets the order. With the newest first, 记录15 is at position 0 and
			// 记录k at 15 − k, so 记录7 sits at 8 and the clear row at 15.
			item.setSaveTime(i);
			item.setUserId(userId);
			DbUtils.create(app()).save(item);
		}
		// scrolled to "清除搜索记录" at the bottom and back up a row: the row that comes in on top
		// is drawn in the view the clear entry left
		ListView history = (ListView) openSearch().findViewById(R.id.room_source_search_history_list);
		history.setSelection(15);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The shift is the clear row's height plus one divider, exactly one row's step back up.
		history.scrollListBy(-rowView(history, 15).getHeight() - history.getDividerHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int top = history.getFirstVisiblePosition();
		// The top row is tapped by its position. 记录7 in the banner shows the reused view searched
		// its own term, and 15 rows left in the table show the tap neither cleared the history nor
		// grew it.
		history.performItemClick(rowView(history, top), top, top);
		assertFiltered("记录7", null);
		assertEquals(15, DbUtils.create(app()).findAll(Selector.from(SearchItem.class)).size());
	}
}

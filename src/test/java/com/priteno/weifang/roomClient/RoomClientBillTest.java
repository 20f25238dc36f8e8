/*
 * Tests the landlord's bill pages and message centre over a fake server. @Before seeds two tenants
 * with fixed and shared-fee bills plus one repair, then opens the tenants tab. Tests go from a
 * tenant row to the latest-bill screen, its history lists and bill detail, or from the top bar to
 * the message lists. Each list is found by its adapter type and each web page by its order in the
 * view tree. Screens are cached: opening another tenant reuses the same list and web views, so
 * tests keep their references across navigation. The helpers derive needPay as shouldPay minus
 * actualPay, and amounts must be integer strings.
 */
package com.priteno.weifang.roomClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.ui.widget.XListView;
import com.priteno.weifang.R;
import com.priteno.weifang.roomClient.adapter.FixedFeeMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.NeedPayMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.RentMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.RepairementMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.RoomClientAverageBillListAdapter;
import com.priteno.weifang.roomClient.adapter.RoomClientFixedBillListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The landlord's bills and messages: latest bills, history, detail, message centre (issue 6). */
public class RoomClientBillTest extends RoomClientTestBase {

	/**
	 * 王五 (g-wang, src-a): fixed bills fix-a1 (paid) and fix-a2 (1000 of 4500 paid), shared-fee
	 * bills ave-a1..ave-a21 (only the newest, ave-a21, owes 100) and a repair; 赵六 (g-zhao, src-b):
	 * fix-b1 (paid) and ave-b1 (owes 80).
	 */
	@Before
	public void bills() {
		addLandlordWithSources();
		addGuest("g-wang", "王五", "13700000001", "room-a1", "2026-01-01 09:00:00");
		addGuest("g-zhao", "赵六", "13700000002", "room-b1", "2026-01-02 09:00:00");
		// The last argument is the start month; month 1 gives a period from month 1 to month 3.
		fixBill("fix-a1", "g-wang", "王五", "4500", "4500", 1);
		// fix-a2 owes 4500 minus 1000, which is 3500.
		fixBill("fix-a2", "g-wang", "王五", "4500", "1000", 4);
		fixBill("fix-b1", "g-zhao", "赵六", "3000", "3000", 2);
		// 21 shared bills are one more than a page of 20, so history gets a second page with one
		// row.
		for (int i = 1; i <= 21; i++) {
			// Only ave-a21 owes: 120 minus 20 is 100, while the others pay 100 of 100.
			aveBill("ave-a" + i, "g-wang", "王五", i == 21 ? "120" : "100", i == 21 ? "20" : "100",
					String.format("2026-03-01 10:00:%02d", i));
		}
		// ave-b1 pays nothing, so it owes the full 80.
		aveBill("ave-b1", "g-zhao", "赵六", "80", "0", "2026-03-02 10:00:00");
		synchronized (server) {
			server.repairs.add(record("id", "rep-1", "srcId", "src-a", "guestId", "g-wang", "guestName", "王五",
					"ownerId", landlordId, "part", "水龙头", "description", "厨房漏水", "status", "1",
					"addTime", "2026-03-05 10:00:00"));
		}
		// Tests start on the tenants tab with its tenant list.
		openTenantsTab();
	}

	private void fixBill(String id, String guestId, String name, String should, String paid, int month) {
		// %02d keeps the month at two digits; month 4 gives 04.
		String start = String.format("2026-%02d-01", month);
		// The source follows the guest: g-wang's bills go to src-a and every other guest's to
		// src-b.
		JSONObject bill = record("id", id, "guestId", guestId, "guestName", name, "srcId", "g-wang".equals(guestId) ? "src-a" : "src-b",
				"ownerId", landlordId, "rent", should, "shouldPay", should, "actualPay", paid,
				"needPay", String.valueOf(Integer.parseInt(should) - Integer.parseInt(paid)),
				"startTime", start + " 00:00:00", "endTime", String.format("2026-%02d-28 23:59:59", month + 2),
				"addTime", start + " 08:00:00");
		synchronized (server) {
			server.fixBills.add(bill);
		}
	}

	private void aveBill(String id, String guestId, String name, String should, String paid, String addTime) {
		JSONObject bill = record("id", id, "guestId", guestId, "guestName", name, "srcId", "g-wang".equals(guestId) ? "src-a" : "src-b",
				"ownerId", landlordId, "shouldPay", should, "actualPay", paid,
				"needPay", String.valueOf(Integer.parseInt(should) - Integer.parseInt(paid)), "addTime", addTime);
		synchronized (server) {
			server.averageBills.add(bill);
		}
	}

	/**
	 * Looks up a bill by id under the server's lock, so after a payment the fields read are the
	 * server's current ones.
	 */
	private JSONObject bill(List<JSONObject> bills, String id) {
		synchronized (server) {
			for (JSONObject b : bills) {
				if (id.equals(b.getString("id"))) {
					return b;
				}
			}
		}
		// An id that is not in the list fails the test.
		throw new AssertionError("no bill " + id);
	}

	/** On the tenant list: the bill link of this tenant's row. */
	private void openBillsOf(String name) {
		ListView list = view(R.id.room_client_list);
		// The row is found by the tenant name it shows.
		int position = texts(list, R.id.room_client_name).indexOf(name);
		tap(row(list, position).findViewById(R.id.weifang_client_bill_linear));
		assertTrue(current() instanceof RoomClientLatestBillFragment);
	}

	/** The list of the current screen whose adapter is of this type. */
	private XListView list(Class<? extends ListAdapter> adapter) {
		// Returns the first list whose adapter has the given type, so each type must appear once
		// on the current screen.
		for (XListView list : findAll(current().getView(), XListView.class)) {
			if (adapter.isInstance(adapter(list))) {
				return list;
			}
		}
		throw new AssertionError("no list of " + adapter.getSimpleName());
	}

	/** The latest-bill page of this tab (0 shared-fee, 1 fixed), once it has loaded one. */
	private WebView billPage(int tab) {
		// WebViews are taken in view-tree order, 0 for shared-fee and 1 for fixed. The wait covers
		// pages that load after the tab is shown.
		WebView webView = findAll(current().getView(), WebView.class).get(tab);
		waitFor("a page", () -> shadowOf(webView).getLastLoadedUrl() != null);
		return webView;
	}

	private static List<String> repeat(String text, int times) {
		// Copied into an ArrayList because nCopies returns a list that can't be changed, and the
		// tests set and add entries.
		return new ArrayList<String>(Collections.nCopies(times, text));
	}

	@Test
	public void latestBillsLoadThePagesOfTheTappedTenant() throws Exception {
		openBillsOf("王五");
		WebView shared = billPage(0);
		assertTrue(shadowOf(shared).getLastLoadedUrl().startsWith(WEB + "roomClient/toViewRoomClientAvergeBillInfo/g-wang?"));
		// ave-a21 is the newest shared bill of g-wang.
		assertTrue(page(shared).contains("ave-a21"));
		tap(R.id.weifang_repaire_linear);
		WebView fixed = billPage(1);
		assertTrue(shadowOf(fixed).getLastLoadedUrl().startsWith(WEB + "roomClient/toViewRoomClientFixedBillInfo/g-wang?"));
		assertTrue(page(fixed).contains("fix-a2"));

		// another tenant's bills, on the same (cached) screen
		tap(R.id.top_menu_back);
		// This reuses the cached screen, so the WebView references taken above now show g-zhao's
		// bills.
		openBillsOf("赵六");
		assertTrue(page(fixed).contains("fix-b1"));
		tap(R.id.weifang_knowledge_linear);
		// The shared-fee tab reloads with the new guest id in its URL.
		assertTrue(shadowOf(shared).getLastLoadedUrl().startsWith(WEB + "roomClient/toViewRoomClientAvergeBillInfo/g-zhao?"));
		assertTrue(page(shared).contains("ave-b1"));
	}

	@Test
	public void billHistoryPagesAndFilters() {
		openBillsOf("王五");
		tap(R.id.top_menu_history_bill);
		assertTrue(current() instanceof RoomClientBillHistoryListFragment);
		XListView shared = list(RoomClientAverageBillListAdapter.class);
		// Expected amounts top to bottom: ave-a21's 120 first, then nineteen rows of 100.
		List<String> all = repeat("100", 20);
		all.set(0, "120");
		waitForTexts(shared, R.id.should_to_pay_money, all);
		// a load-more that fails leaves the next one on the same page
		loadMoreFailing(shared);
		assertEquals("网络连接错误", latestToast());
		// The retry asks for page 2 again and brings the 21st bill.
		loadMore(shared);
		all.add("100");
		waitForTexts(shared, R.id.should_to_pay_money, all);

		// "only need pay" and "view all" start again from page 1
		View sharedPage = (View) shared.getParent();
		// view_all stays hidden until a filter is applied.
		assertEquals(View.GONE, sharedPage.findViewById(R.id.view_all).getVisibility());
		tap(sharedPage.findViewById(R.id.only_view_need_pay));
		// Only ave-a21 still owes, 100.
		waitForTexts(shared, R.id.need_to_pay_money, Arrays.asList("100"));
		assertEquals(View.VISIBLE, sharedPage.findViewById(R.id.view_all).getVisibility());
		tap(sharedPage.findViewById(R.id.view_all));
		// Showing all again starts at page 1, the first 20 of the 21.
		waitForTexts(shared, R.id.should_to_pay_money, all.subList(0, 20));
		loadMore(shared);
		waitFor("page 2", () -> adapter(shared).getCount() == 21);
		pullDown(shared);
		// A pull goes back to page 1.
		waitFor("page 1", () -> adapter(shared).getCount() == 20);

		// the shared-fee answer that comes after the fixed tab was opened is not shown there
		synchronized (server) {
			// The lock holds back the shared-fee reply until the fixed tab is shown.
			pullDown(shared);
			tap(R.id.weifang_repaire_linear);
		}
		XListView fixed = list(RoomClientFixedBillListAdapter.class);
		// fix-a2, paid 1000, lies above fix-a1, paid 4500; fix-b1 belongs to the other tenant.
		waitForTexts(fixed, R.id.paid_money, Arrays.asList("1000", "4500"));
		// past the last fixed page, then the cached shared-fee page 1 loads its page 2
		loadMore(fixed);
		// Both fixed bills fit on page 1, so the next page is empty.
		waitForToast("已经是最后一页");
		tap(R.id.weifang_knowledge_linear);
		loadMore(shared);
		// The shared list shows its cached page 1, and its next load asks for page 2: 20 plus 1
		// gives 21.
		waitFor("page 2 after the cache", () -> adapter(shared).getCount() == 21);
		tap(R.id.weifang_repaire_linear);
		tap(((View) fixed.getParent()).findViewById(R.id.only_view_need_pay));
		// Only fix-a2 owes, so one row with paid 1000 remains.
		waitForTexts(fixed, R.id.paid_money, Arrays.asList("1000"));

		// another tenant's history, on the same (cached) screen
		tap(R.id.top_menu_back);
		// The two backs leave history, then the latest-bill screen, for the tenant list.
		tap(R.id.top_menu_back);
		openBillsOf("赵六");
		tap(R.id.top_menu_history_bill);
		// The cached history screen reuses the same lists for g-zhao: one fixed bill paid 3000 and
		// one shared bill of 80.
		waitForTexts(fixed, R.id.paid_money, Arrays.asList("3000"));
		tap(R.id.weifang_knowledge_linear);
		waitForTexts(shared, R.id.should_to_pay_money, Arrays.asList("80"));
	}

	@Test
	public void historyRowOpensTheBillPage() throws Exception {
		openBillsOf("王五");
		tap(R.id.top_menu_history_bill);
		XListView shared = list(RoomClientAverageBillListAdapter.class);
		waitFor("the bills", () -> adapter(shared).getCount() == 20);
		// Row 0 is the newest shared bill, ave-a21.
		tapRow(shared, 0);
		assertTrue(current() instanceof RoomClientBillDetailFragment);
		WebView detail = view(R.id.main_webview);
		assertTrue(shadowOf(detail).getLastLoadedUrl().startsWith(WEB + "roomClient/toViewRoomClientAvergeBillDetailInfo/ave-a21?"));
		// The detail page served for the bill names its tenant in a heading.
		assertTrue(page(detail).contains("<h1>王五</h1>"));

		tap(R.id.top_menu_back);
		tap(R.id.weifang_repaire_linear);
		XListView fixed = list(RoomClientFixedBillListAdapter.class);
		waitFor("the bills", () -> adapter(fixed).getCount() == 2);
		// Row 1 of the fixed list is the older bill, fix-a1.
		tapRow(fixed, 1);
		// The same detail WebView is reused for the fixed bill.
		assertTrue(shadowOf(detail).getLastLoadedUrl().startsWith(WEB + "roomClient/toViewRoomClientFixedBillDetailInfo/fix-a1?"));
		assertTrue(page(detail).contains("fix-a1"));
	}

	@Test
	public void messageCentreListsRentArrearsAndRepairs() throws Exception {
		tap(R.id.top_menu_msg);
		assertTrue(current() instanceof RoomClientMsgListFragment);
		XListView rent = list(RentMsgListAdapter.class);
		// One rent message per tenant.
		waitForTexts(rent, R.id.room_client_name, Arrays.asList("王五", "赵六"));
		// The first row's time equals the start time of fix-a2, the newest fixed bill of g-wang.
		assertEquals("2026-04-01 00:00:00", texts(rent, R.id.rent_time).get(0));

		tap(R.id.weifang_need_pay_msg_linear);
		XListView fixed = list(FixedFeeMsgListAdapter.class);
		// Only fix-a2 owes on a fixed bill: 4500 minus 1000 is 3500.
		waitForTexts(fixed, R.id.need_pay_money_value, Arrays.asList("3500"));
		assertTrue(fixed.isShown());
		// The period runs from the start month to the end month, 4 to 6 for fix-a2, after the
		// year.
		assertEquals("2026/4-6月", texts(fixed, R.id.date_value).get(0));
		tap(R.id.average_fee_txt);
		XListView shared = list(NeedPayMsgListAdapter.class);
		// ave-b1, added after ave-a21, comes first; ave-a21's 100 is the only other debt.
		waitForTexts(shared, R.id.room_client_name, Arrays.asList("赵六", "王五"));
		assertTrue(shared.isShown() && !fixed.isShown());
		assertEquals(Arrays.asList("80", "100"), texts(shared, R.id.need_pay_money_value));

		tap(R.id.weifang_repaire_msg_linear);
		XListView repairs = list(RepairementMsgListAdapter.class);
		waitForTexts(repairs, R.id.room_client_repaire_equ, Arrays.asList("水龙头"));
		// Status 1 shows as unrepaired.
		assertEquals("未修", texts(repairs, R.id.room_client_repairement_statu).get(0));
		// its word "查看" shows the description in a dialog
		tap(findTexts(row(repairs, 0), "查看").get(0));
		// Exactly one view in the dialog shows the repair's description.
		assertEquals(1, findTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "厨房漏水").size());
		// a repair row opens its tenant's page (it opened the repair's id)
		tapRow(repairs, 0);
		assertTrue(current() instanceof RoomClientDetail4MsgFragment);
		WebView tenant = view(R.id.main_webview);
		// The tenant page is opened by the repair's guest id.
		assertTrue(shadowOf(tenant).getLastLoadedUrl().startsWith(WEB + "roomClient/toViewRoomClientInfo01/g-wang?"));
		assertTrue(page(tenant).contains("<h1>王五</h1>"));
	}

	@Test
	public void messageListsKeepTheirAnswersAndPages() {
		synchronized (server) {
			// 21 older repairs join rep-1, making 22: 20 on page 1 and 2 on page 2.
			for (int i = 10; i < 31; i++) {
				server.repairs.add(record("id", "rep-" + i, "srcId", "src-a", "guestId", "g-wang", "guestName", "王五",
						"ownerId", landlordId, "part", "部件" + i, "description", "坏了", "status", "1",
						"addTime", "2026-01-10 10:00:" + i));
			}
		}
		tap(R.id.top_menu_msg);
		XListView rent = list(RentMsgListAdapter.class);
		waitForTexts(rent, R.id.room_client_name, Arrays.asList("王五", "赵六"));
		// the rent answer that comes after the repair tab was opened is not shown as repairs
		synchronized (server) {
			// The lock holds the rent reply back until the repairs tab is open.
			pullDown(rent);
			tap(R.id.weifang_repaire_msg_linear);
		}
		XListView repairs = list(RepairementMsgListAdapter.class);
		waitFor("repairs page 1", () -> adapter(repairs).getCount() == 20);
		// rep-1 is the newest repair, so it heads page 1.
		assertEquals("水龙头", texts(repairs, R.id.room_client_repaire_equ).get(0));
		loadMoreFailing(repairs);
		assertEquals("网络连接错误", latestToast());
		loadMore(repairs);
		// The retry after the failure still brings page 2: 20 plus 2 gives 22.
		waitFor("repairs page 2", () -> adapter(repairs).getCount() == 22);
		// past the last rent page, then the cached repairs page 1 loads its page 2
		tap(R.id.weifang_rent_msg_linear);
		loadMore(rent);
		// Both rent messages fit on page 1.
		waitForToast("已经是最后一页");
		tap(R.id.weifang_repaire_msg_linear);
		// Back on repairs, the cached page 1 of 20 shows.
		waitFor("cached repairs", () -> adapter(repairs).getCount() == 20);
		loadMore(repairs);
		waitFor("repairs page 2 after the cache", () -> adapter(repairs).getCount() == 22);
	}

	@Test
	public void aFixedBillWithDatesOnlyShowsItsPeriod() {
		synchronized (server) {
			// Start and end times have no clock part, yet the period still shows months 7 to 9.
			server.fixBills.add(record("id", "fix-a3", "guestId", "g-wang", "guestName", "王五", "srcId", "src-a",
					"ownerId", landlordId, "rent", "4500", "shouldPay", "4500", "actualPay", "4500", "needPay", "0",
					"startTime", "2026-07-01", "endTime", "2026-09-30", "addTime", "2026-07-01 08:00:00"));
		}
		openBillsOf("王五");
		tap(R.id.top_menu_history_bill);
		tap(R.id.weifang_repaire_linear);
		XListView fixed = list(RoomClientFixedBillListAdapter.class);
		// Newest first by addTime: fix-a3, fix-a2, fix-a1.
		waitForTexts(fixed, R.id.room_bill_end_time, Arrays.asList("2026/7-9月", "2026/4-6月", "2026/1-3月"));
	}

	/** "补交" on the row, the amount typed in the dialog, "确定". */
	private void makeUp(XListView list, int position, String amount) {
		tap(row(list, position).findViewById(R.id.bujiao_btn));
		// The amount goes into the first EditText of the latest dialog.
		EditText input = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0);
		input.setText(amount);
		clickDialogButton("确定");
	}

	@Test
	public void makeUpPaymentAndRepairStatus() {
		tap(R.id.top_menu_msg);
		// one list loads at a time: the rent messages first
		waitForTexts(list(RentMsgListAdapter.class), R.id.room_client_name, Arrays.asList("王五", "赵六"));
		tap(R.id.weifang_need_pay_msg_linear);
		XListView fixed = list(FixedFeeMsgListAdapter.class);
		waitForTexts(fixed, R.id.need_pay_money_value, Arrays.asList("3500"));
		// An empty amount is rejected with a toast.
		makeUp(fixed, 0, "");
		assertEquals("补交金额不能为空", latestToast());
		// A decimal amount is rejected as not an integer.
		makeUp(fixed, 0, "12.5");
		assertEquals("补交金额须为整数", latestToast());
		makeUp(fixed, 0, "500");
		waitForToast("更新固定费用成功");
		// The row now owes 3500 minus 500, which is 3000.
		waitForTexts(fixed, R.id.need_pay_money_value, Arrays.asList("3000"));
		// The server added the amount to actualPay: 1000 plus 500 is 1500.
		assertEquals("1500", bill(server.fixBills, "fix-a2").getString("actualPay"));

		tap(R.id.average_fee_txt);
		XListView shared = list(NeedPayMsgListAdapter.class);
		waitForTexts(shared, R.id.need_pay_money_value, Arrays.asList("80", "100"));
		// Row 1 is ave-a21, owing 100; an amount that is not digits is rejected.
		makeUp(shared, 1, "十");
		assertEquals("补交金额须为整数", latestToast());
		makeUp(shared, 1, "100");
		waitForToast("更新均摊费用成功");
		// ave-a21 is paid up and leaves the list, while ave-b1's 80 stays.
		waitForTexts(shared, R.id.need_pay_money_value, Arrays.asList("80"));
		// 20 plus 100 gives 120 paid.
		assertEquals("120", bill(server.averageBills, "ave-a21").getString("actualPay"));

		// the repair's status, set in its dialog
		tap(R.id.weifang_repaire_msg_linear);
		XListView repairs = list(RepairementMsgListAdapter.class);
		waitForTexts(repairs, R.id.room_client_repairement_statu, Arrays.asList("未修"));
		// The status area of the row opens the status dialog.
		tap(row(repairs, 0).findViewById(R.id.weifang_client_reapirement_linear));
		clickDialogButton("已修");
		waitForToast("修改成功");
		waitForTexts(repairs, R.id.room_client_repairement_statu, Arrays.asList("已修"));
		// The repaired choice stores status 2; rep-1 is the first repair added.
		assertEquals("2", server.repairs.get(0).getString("status"));
		tap(row(repairs, 0).findViewById(R.id.weifang_client_reapirement_linear));
		clickDialogButton("未修");
		waitForTexts(repairs, R.id.room_client_repairement_statu, Arrays.asList("未修"));
		// Choosing unrepaired stores status 1 again.
		assertEquals("1", server.repairs.get(0).getString("status"));
	}
}

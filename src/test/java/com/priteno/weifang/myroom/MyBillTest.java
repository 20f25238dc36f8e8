/*
 * Covers the tenant's bill tab. It checks the latest bills shown in a WebView and the history
 * screen, whose pager holds a shared-fee list and a fixed list. It also covers their paging, the
 * unpaid filter and the page of one bill. billList finds each list by its tag rather than by
 * position. count reads the wrapped adapter, so header and footer are not counted.
 */
package com.priteno.weifang.myroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;

import com.priteno.core.ui.widget.XListView;
import com.priteno.weifang.R;

import org.junit.Test;

/** The tenant's bill tab: the latest bills page, the history (both tabs, filters), a bill's page. */
public class MyBillTest extends TenantTestBase {

	/** The history list of this tag (0 shared-fee, 1 fixed) in the pager. */
	private static XListView billList(View history, int tag) {
		ViewGroup pager = (ViewGroup) history.findViewById(R.id.repairement_page_viewer);
		for (int i = 0; i < pager.getChildCount(); i++) {
			XListView list = (XListView) pager.getChildAt(i).findViewById(R.id.room_client_bill_list);
			// Integer.valueOf boxes the tag so that equals compares it with the Integer the list
			// carries; a list without a tag never matches.
			if (Integer.valueOf(tag).equals(list.getTag())) {
				return list;
			}
		}
		throw new AssertionError("no bill list " + tag);
	}

	private static int count(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void historyAnswersStayInTheirTabAndAFailedPageIsAskedAgain() {
		synchronized (server) {
			// Twenty more fixed bills on top of the two the server already has, so page 1 shows 20
			// rows and page 2 brings the count to 22.
			for (int i = 10; i < 30; i++) {
				server.fixBills.add(bill("fix-" + i, "100", "100", "0", "2023-01-01 09:00:" + i,
						"startTime", "2023-01-01 00:00:00", "endTime", "2023-01-31 23:59:59"));
			}
		}
		logInTenant();
		openTab("账单");
		clickIn(page(), R.id.top_menu_history_bill);
		View history = page();
		XListView average = billList(history, 0);
		XListView fixed = billList(history, 1);
		waitForText(average, "均摊费用账单");
		// the shared-fee answer that comes after the fixed tab was opened is not shown there
		synchronized (server) {
			// The monitor holds back the answer to the shared-fee refresh until the fixed tab has
			// been opened.
			pullDown(average);
			clickIn(history, R.id.weifang_repaire_linear);
		}
		waitFor("fixed page 1", () -> count(fixed) == 20);
		loadMoreFailing(fixed);
		loadMore(fixed);
		waitFor("fixed page 2", () -> count(fixed) == 22);
	}

	@Test
	public void latestBillsHistoryWithFiltersAndABillsPage() throws Exception {
		logInTenant();
		openTab("账单");
		View bill = page();
		// The URL the WebView was given is fetched directly. Its HTML must list the newest fixed
		// bill and the shared-fee bill, but not the older fixed one.
		String url = loadedUrl((WebView) bill.findViewById(R.id.main_webview));
		assertTrue(url, url.startsWith("http://127.0.0.1:8090/roomBill/toViewMyLatestBill?postStr="));
		String html = fetch(url);
		assertTrue(html, html.contains("fix-new") && html.contains("ave-1") && !html.contains("fix-old"));

		clickIn(bill, R.id.top_menu_history_bill);
		View history = page();
		XListView average = billList(history, 0);
		waitForText(average, "均摊费用账单");
		assertEquals(2, findTexts(average, "88.5").size()); // to pay, still owed
		assertEquals(1, findTexts(average, "阳光小区3栋2单元501室").size());
		assertEquals(1, findTexts(average, LANDLORD).size());

		clickIn(history, R.id.weifang_repaire_linear);
		XListView fixed = billList(history, 1);
		waitForText(fixed, "2024/2-2月");
		// Both rows fit on one page, so the next load finds nothing and shows the last-page toast.
		assertEquals(2, count(fixed));
		// a load-more past the end, then the filters still start from page 1
		loadMore(fixed);
		waitForToast("已经是最后一页");
		// The filter buttons belong to the list's parent, not to the history screen.
		clickIn((View) fixed.getParent(), R.id.only_view_need_pay);
		waitFor("only unpaid", () -> count(fixed) == 1);
		assertFalse(findTexts(fixed, "1600").isEmpty());
		// view_all shows while the unpaid filter is on.
		assertEquals(View.VISIBLE, ((View) fixed.getParent()).findViewById(R.id.view_all).getVisibility());
		clickIn((View) fixed.getParent(), R.id.view_all);
		waitFor("all again", () -> count(fixed) == 2);

		clickRow(fixed, "2024/2-2月");
		String detail = loadedUrl((WebView) page().findViewById(R.id.main_webview));
		assertTrue(detail, detail.startsWith("http://127.0.0.1:8090/roomClient/toViewRoomClientFixedBillDetailInfo/fix-new?postStr="));
		assertTrue(fetch(detail).contains("1600"));
		clickIn(page(), R.id.top_menu_back);
		// Back from a bill returns to the very same history view.
		assertEquals(history, page());
	}
}

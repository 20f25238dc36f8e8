/*
 * Runs the same repair knowledge and shop tests twice: once from the landlord's repair tab and
 * once from the tenant's discover tab. Both tabs show a page from their own package over one seed.
 * @Before loads the seed, logs in and waits for the three seeded knowledge rows. Tests then change
 * the fake server's lists, pull down, load more, switch pager tabs and search, counting rows
 * through the wrapped adapter and reading texts from laid-out rows. Some tests hold the server's
 * lock while they start a request and switch tab, so the reply arrives only after the switch.
 * Lists page by 20 rows.
 */
package com.priteno.weifang.repairement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.ui.widget.XListView;
import com.priteno.weifang.AppTestBase;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.MainActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Repair knowledge and shops from each role's tab: the landlord's "维修" (repairement plugin) and
 * the tenant's "发现" (discover plugin), over the seed in src/test/resources/seed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RepairKnowledgeTest extends AppTestBase {

	/**
	 * Each array is one constructor argument; the name pattern puts the role in the test name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> roles() {
		return Arrays.asList(new Object[] {"landlord"}, new Object[] {"tenant"});
	}

	private final boolean landlord;
	private MainActivity main;

	public RepairKnowledgeTest(String role) {
		// Any role string other than landlord runs as tenant.
		landlord = role.equals("landlord");
	}

	@Before
	public void openTheTab() throws Exception {
		// The seed is read from the test classpath, so the file must sit under the resources root.
		server.loadSeed(Paths.get(getClass().getResource("/seed/repair-seed.json").toURI()));
		String account = landlord ? LANDLORD : TENANT;
		// Flag 1 for the landlord and 0 for the tenant, matching the tab each role opens next.
		server.addUser(account, PASSWORD, landlord ? 1 : 0);
		main = logInToMain(account, PASSWORD);
		openTab(main, landlord ? "维修" : "发现");
		// Only the page's package tells the two plugins apart here.
		assertEquals("com.priteno.weifang." + (landlord ? "repairement" : "discover"),
				page().getClass().getPackage().getName());
		// The seed holds three knowledge records; the wait ends once all three are in the adapter.
		waitFor("knowledge", () -> count(list(0)) == 3);
	}

	private Fragment page() {
		return main.getActiveFragment();
	}

	private View view(int viewId) {
		return page().getView().findViewById(viewId);
	}

	/** The list of the pager's page: 0 knowledge, 1 shops. */
	private XListView list(int index) {
		// The pager's children are in tab order, knowledge at 0 and shops at 1; the cast fails if
		// that child is not an XListView.
		return (XListView) ((ViewGroup) view(R.id.repairement_page_viewer)).getChildAt(index);
	}

	/** How many rows the list holds (without its header and footer). */
	private static int count(XListView list) {
		// The XListView wraps its adapter with a header and footer, so the wrapped count is the
		// number of data rows. A first page of 20 gives 20 even though the list has more children.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The rows the list shows now, top first. */
	private static List<View> rows(XListView list) {
		// Keeps only laid-out children that contain a row name view. This skips the header and
		// footer, and counts rows on screen rather than all loaded data.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.room_source_name) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private static String text(View root, int viewId) {
		return ((TextView) root.findViewById(viewId)).getText().toString();
	}

	private void waitForPicture(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.repairement_info_image);
		// pic/pipe.png is 6 pixels wide; the loading picture is not.
		waitFor("picture", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 6);
		// Once the picture is set, its progress bar must be hidden.
		assertEquals(View.GONE, row.findViewById(R.id.image_pb).getVisibility());
	}

	private void search(String text) {
		((EditText) view(R.id.oc_search_edit_text)).setText(text);
		// The search button reads the text just set; an empty text makes it toast instead of
		// searching.
		tapInPage(main, R.id.top_menu_search);
	}

	/** Focuses the search box, which shows the history; returns the history list. */
	private ListView history() {
		EditText edit = (EditText) view(R.id.oc_search_edit_text);
		// Clearing focus first makes requestFocus a real focus change, which is what shows the
		// history.
		edit.clearFocus();
		edit.requestFocus();
		// Runs the posted work so the history list is visible before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) view(R.id.room_source_search_history_list);
	}

	private void tapRow(ListView list, int position) {
		// Waits until a child exists at that index, since getChildAt counts only laid-out rows.
		waitFor("row " + position, () -> list.getChildCount() > position);
		// The position doubles as the item id; getChildAt(position) matches the data position only
		// while the list shows its top.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browseKnowledgeAndShopsWithRefreshAndLoadMore() {
		XListView knowledge = list(0);
		// Rows come newest first; the top seeded row is one with a picture.
		View first = rows(knowledge).get(0);
		assertEquals("水管", text(first, R.id.repiare_type));
		assertEquals("水管漏水的应急处理", text(first, R.id.room_source_name));
		assertEquals("2024-03-03 09:30:00", text(first, R.id.publish_time));
		waitForPicture(first);
		assertEquals("跳闸后如何排查电器", text(rows(knowledge).get(1), R.id.room_source_name));

		// A newer one without a picture and 20 older ones: a pull shows the first 20, "查看更多" the
		// rest, then the last page.
		synchronized (server) {
			// k-top is the newest record and has no picture, so it lands on top with the default
			// picture.
			server.knowledge.add(record("id", "k-top", "part", "门窗", "title", "窗户密封条更换", "addTime", "2025-01-01 00:00:00"));
			// Twenty older records, k10 to k29. With the 3 seeded rows and k-top, the server now
			// holds 24.
			for (int i = 10; i < 30; i++) {
				JSONObject item = new JSONObject();
				item.put("id", "k" + i);
				item.put("part", "墙面");
				item.put("title", "墙面修补" + i);
				item.put("addTime", "2020-01-01 00:00:" + i);
				server.knowledge.add(item);
			}
		}
		// A pull reloads page 1, which holds 20 of the 24.
		pullDown(knowledge);
		waitFor("first page", () -> count(knowledge) == 20);
		// a load-more that fails leaves the next one on the same page
		loadMoreFailing(knowledge);
		assertEquals("网络连接错误", latestToast());
		// the top row, which showed the picture, shows the new one with the default picture
		assertEquals("窗户密封条更换", text(first, R.id.room_source_name));
		ImageView image = (ImageView) first.findViewById(R.id.repairement_info_image);
		assertEquals(R.drawable.no_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, first.findViewById(R.id.image_pb).getVisibility());
		// Page 2 holds the other 4, so 20 plus 4 gives 24.
		loadMore(knowledge);
		waitFor("second page", () -> count(knowledge) == 24);
		// A third request finds no rows; the count stays at 24 and a toast says it was the last
		// page.
		loadMore(knowledge);
		waitForToast("已经是最后一页");
		assertEquals(24, count(knowledge));

		// Switches the pager to shops, which the seed fills with two rows.
		tapInPage(main, R.id.weifang_repaire_linear);
		XListView shops = list(1);
		waitFor("shops", () -> rows(shops).size() == 2);
		View shop = rows(shops).get(0);
		assertEquals("安居水电维修", text(shop, R.id.room_source_name));
		assertEquals("水管、电路上门维修", text(shop, R.id.repiare_type));
		waitForPicture(shop);
		assertEquals("快修门窗店", text(rows(shops).get(1), R.id.room_source_name));

		// 22 older shops: the cached first page shown again by the tab loads its page 2 next
		synchronized (server) {
			// 22 added to the 2 seeded shops make 24, so a pull gives 20 and page 2 gives the
			// other 4.
			for (int i = 10; i < 32; i++) {
				server.shops.add(record("id", "s" + i, "name", "五金店" + i, "addTime", "2020-01-01 00:00:" + i));
			}
		}
		pullDown(shops);
		waitFor("first shop page", () -> count(shops) == 20);
		tapInPage(main, R.id.weifang_knowledge_linear);
		// Back on knowledge, the list shows its cached first page of 20, not the 24 it had
		// reached.
		waitFor("cached knowledge", () -> count(knowledge) == 20);
		// Load more asks for page 2 again, so the list ends at 24 rather than asking past the end.
		loadMore(knowledge);
		waitFor("knowledge page 2", () -> count(knowledge) == 24);
		tapInPage(main, R.id.weifang_repaire_linear);
		// The shop list kept its own page counter while the other tab loaded.
		loadMore(shops);
		waitFor("shop page 2", () -> count(shops) == 24);
	}

	@Test
	public void aReplyForTheTabLeftMeanwhileIsNotShownInTheOther() {
		XListView knowledge = list(0);
		// Holding the lock keeps the knowledge reply back until the pager already shows shops.
		synchronized (server) {
			pullDown(knowledge);
			tapInPage(main, R.id.weifang_repaire_linear);
		}
		XListView shops = list(1);
		waitFor("shops", () -> count(shops) == 2 && !rows(shops).isEmpty());
		assertEquals("安居水电维修", text(rows(shops).get(0), R.id.room_source_name));
		// The held-back knowledge reply changed neither list: shops keeps its 2 rows and knowledge
		// its 3.
		assertEquals(3, count(knowledge));
	}

	@Test
	public void searchKnowledgeKeepsAHistoryThatCanBeCleared() {
		tapInPage(main, R.id.top_menu_search);
		assertNotNull(view(R.id.oc_search_edit_text));
		// An empty box searches nothing and only shows a toast.
		search("");
		assertEquals("请输入搜索条件", latestToast());

		// The keyboard's send action searches too.
		((EditText) view(R.id.oc_search_edit_text)).setText("水管");
		((EditText) view(R.id.oc_search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The result rebuilds the page, so the pager is looked up again; one seed record matches.
		waitFor("matches", () -> view(R.id.repairement_page_viewer) != null && count(list(0)) == 1);
		assertEquals("水管漏水的应急处理", text(rows(list(0)).get(0), R.id.room_source_name));
		// The banner shows the search word over the results.
		assertEquals(View.VISIBLE, view(R.id.room_source_search_tip_linear).getVisibility());
		assertEquals("水管", text(page().getView(), R.id.room_search_condition_title));

		// The history row searches again (now with a new match on the server).
		synchronized (server) {
			// k-new matches the same word, so repeating the search finds 2.
			JSONObject item = new JSONObject();
			item.put("id", "k-new");
			item.put("part", "水管");
			item.put("title", "水管冬季防冻");
			item.put("addTime", "2020-01-01 00:00:00");
			server.knowledge.add(item);
		}
		tapInPage(main, R.id.top_menu_search);
		ListView history = history();
		assertEquals(View.VISIBLE, history.getVisibility());
		// Two rows: the earlier search word and the row that clears the history.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("水管", text(history.getAdapter().getView(0, null, history), R.id.oc_search_article_title));
		tapRow(history, 0);
		// Tapping the history row re-ran the search, which now also finds k-new.
		waitFor("history search", () -> view(R.id.repairement_page_viewer) != null && count(list(0)) == 2);

		// "清除搜索记录" empties the history.
		tapInPage(main, R.id.top_menu_search);
		history = history();
		// Row 1 is the clear row; after it the adapter holds one row instead of two.
		tapRow(history, 1);
		assertEquals(1, history.getAdapter().getCount());
		// The lock holds back the replies to the steps below, so they arrive only after the banner
		// is closed.
		synchronized (server) {
			tapInPage(main, R.id.top_menu_back);
			tapInPage(main, R.id.top_menu_search);
			// With the history cleared, focusing the box no longer shows the history list.
			assertEquals(View.GONE, history().getVisibility());

			// Closing the banner drops the search and shows the cached list, which no search
			// replaced; the answer of the search that the list reloaded meanwhile is not shown.
			tapInPage(main, R.id.top_menu_back);
			tapInPage(main, R.id.close_search_tip);
		}
		assertEquals(View.GONE, view(R.id.room_source_search_tip_linear).getVisibility());
		// Gives any held-back reply time to arrive before the count is checked.
		settle(1000);
		// The three seeded rows show again; no late search answer replaced them.
		assertEquals(3, count(list(0)));
	}

	@Test
	public void aKnowledgeRowOpensThisMachinesPageForIt() {
		XListView knowledge = list(0);
		View row = rows(knowledge).get(0);
		// The click needs the row's position and id as the list itself sees them.
		int position = knowledge.getPositionForView(row);
		knowledge.performItemClick(row, position, knowledge.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();

		WebView web = (WebView) view(R.id.main_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The top row is the server's third knowledge record, at index 2.
		String page = "http://127.0.0.1:8090/repairementInfo/viewRepairementInfo/" + server.knowledge.get(2).getString("id");
		// A query string after the page path is also accepted.
		assertTrue(url, url.equals(page) || url.startsWith(page + "?"));
		// 保存 calls the page's saveData
		tapInPage(main, R.id.top_menu_save);
		// Save runs script in the loaded page instead of loading a new page.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:saveData('"));
		tapInPage(main, R.id.top_menu_back);
		// Back returns to the tab's pager.
		assertNotNull(view(R.id.repairement_page_viewer));
	}

	@Test
	public void aShopsCallButtonDialsItsNumber() {
		tapInPage(main, R.id.weifang_repaire_linear);
		waitFor("shops", () -> rows(list(1)).size() == 2);
		// The second shop's call button.
		rows(list(1)).get(1).findViewById(R.id.call_out_linear).performClick();

		// The call is started as an activity intent, which the shadow records instead of dialling.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02988880002", call.getDataString());
	}

	@Test
	public void theTabShowsTheCachedPageFirst() {
		synchronized (server) {
			// Empties the server's knowledge, so only a cached page could still show rows.
			server.knowledge.clear();
		}
		openTab(main, "我的");
		openTab(main, landlord ? "维修" : "发现");
		// Switching away and back shows the three cached rows, although the server has none.
		waitFor("cached rows", () -> count(list(0)) == 3 && !rows(list(0)).isEmpty());

		pullDown(list(0));
		// Only a pull asks the server again, and the list empties.
		waitFor("refreshed", () -> count(list(0)) == 0);
	}
}

/*
 * Shared fixture for the tenant tests: it seeds one landlord, two room sources with their rooms
 * and any tenants straight into the test server's lists, then logs in through the app and opens
 * the tenants tab. Every view lookup goes through current(), which first idles the main looper and
 * then asks FrameManager for the plugin fragment on screen, so taps and reads act on the latest
 * screen. List helpers read rows from the adapter under the header and footer wrapper, building
 * each row afresh. They pass item positions shifted by the header count, so listeners see the same
 * positions a real touch would give.
 */
package com.priteno.weifang.roomClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.framework.FrameManager;
import com.priteno.weifang.AppTestBase;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A landlord with two room sources on the server, logged in through the app, on the tenants tab.
 * Views are looked up in the screen the plugin shows now (hidden screens keep the same ids).
 */
public abstract class RoomClientTestBase extends AppTestBase {

	/**
	 * Prefix of every detail page URL; page() refuses to fetch anything else.
	 */
	protected static final String WEB = "http://127.0.0.1:8090/";

	/**
	 * Set by addLandlordWithSources; tenants and extra sources are tied to it, so that call must
	 * come first.
	 */
	protected String landlordId;
	/**
	 * Set by openTenantsTab; Back keys and activity results are sent to this activity.
	 */
	protected MainActivity main;

	/** Sources "阳光小区" (src-a: rooms room-a1..a3) and "翠竹园" (src-b: room-b1, room-b2). */
	protected void addLandlordWithSources() {
		landlordId = server.addUser(LANDLORD, PASSWORD, 1);
		synchronized (server) {
			server.sources.add(record("id", "src-a", "name", "阳光小区", "building", "3", "unit", "2", "no", "501",
					"room", "3", "hall", "1", "toilet", "1", "userId", landlordId, "addTime", "2026-01-01 08:00:00"));
			server.sources.add(record("id", "src-b", "name", "翠竹园", "building", "8", "unit", "1", "no", "1202",
					"room", "2", "hall", "1", "toilet", "1", "userId", landlordId, "addTime", "2026-01-02 08:00:00"));
			// The room name comes from the digit and the source from the letter: "a1" gives 1号房
			// under src-a, and "b2" gives 2号房 under src-b.
			for (String room : new String[] {"a1", "a2", "a3", "b1", "b2"}) {
				server.rooms.add(record("id", "room-" + room, "name", room.substring(1) + "号房", "srcId",
						"src-" + room.charAt(0)));
			}
		}
	}

	/** A tenant record of this landlord in the given room of source src-a or src-b. */
	protected JSONObject addGuest(String id, String name, String phone, String roomId, String addTime) {
		// The source id is taken from the sixth character of the room id, so "room-a1" gives
		// src-a; room ids must therefore keep the room- prefix. Rent 1500 and pay type 3 are the
		// same for every tenant.
		JSONObject g = record("id", id, "name", name, "phone", phone, "srcId", "src-" + roomId.charAt(5),
				"roomId", roomId, "rentMoney", "1500", "payType", "3", "userId", landlordId, "addTime", addTime);
		synchronized (server) {
			server.guests.add(g);
		}
		return g;
	}

	/** Logs the landlord in and opens the tenants tab; its list has loaded. */
	protected void openTenantsTab() {
		main = logInToMain(LANDLORD, PASSWORD);
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.bottom_fun_menu_list);
		// Clicks every bottom-bar button tagged with the tenant plugin's tag.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (RoomClientPlugin.PLUGINTAG.equals(bar.getChildAt(i).getTag(R.id.button_plugin_tag))) {
				bar.getChildAt(i).performClick();
			}
		}
		waitFor("the tenant list", () -> current() instanceof RoomClientListFragment && current().getView() != null);
		// The hidden progress bar marks the first page as loaded, so lists can be read right away.
		waitFor("the first load", () -> view(R.id.page_progressbar).getVisibility() != View.VISIBLE);
	}

	protected Fragment current() {
		// Idling first runs pending fragment changes and posted work, so the fragment returned is
		// the one now shown.
		shadowOf(Looper.getMainLooper()).idle();
		return FrameManager.getInstance().getCurrentFunPluginFragment();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		// The cast is unchecked: asking for the wrong view type fails with a ClassCastException
		// where the result is used.
		return (T) current().getView().findViewById(id);
	}

	protected void tap(int id) {
		View v = view(id);
		// Fails with the id if the view is absent or hidden, rather than clicking a view the user
		// could not reach.
		assertTrue("view " + id + " not shown", v != null && v.isShown());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's own adapter (without the header and the "查看更多" footer). */
	protected static ListAdapter adapter(ListView list) {
		// Assumes the list has a header or footer, so that ListView wrapped its adapter; otherwise
		// the cast throws.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row as the list draws it. */
	protected static View row(ListView list, int position) {
		// Builds a new row view each time from a null convert view, so it reflects the adapter's
		// current data rather than what was drawn.
		return adapter(list).getView(position, null, list);
	}

	/** The text of the view with this id in every row. */
	protected static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			// The id must name a TextView in every row.
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	protected void waitForTexts(ListView list, int id, List<String> expected) {
		waitFor("rows " + expected, () -> texts(list, id).equals(expected));
	}

	protected void tapRow(ListView list, int position) {
		// The position is shifted by the header count as ListView would shift it, while the id
		// argument is the adapter position.
		list.performItemClick(row(list, position), position + list.getHeaderViewsCount(), position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void longPressRow(ListView list, int position) {
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		// The listener is called directly, so a list with no long-click listener throws a
		// NullPointerException here.
		listener.onItemLongClick(list, row(list, position), position + list.getHeaderViewsCount(), position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** All views of this type under root, in drawing order. */
	protected static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Root first, then each child in turn, depth first.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The page the WebView loaded last: a page of this machine's server, fetched again here. */
	protected static String page(WebView webView) throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		// Only pages under WEB are fetched, and a null URL fails the test.
		assertTrue(url, url != null && url.startsWith(WEB));
		return fetch(url);
	}
}

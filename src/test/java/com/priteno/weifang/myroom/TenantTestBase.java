/*
 * Seeds a fake server with a landlord user, a tenant user, the landlord's source, a tenant record,
 * bills and a repair. It also gives tenant-side UI tests helpers to log in, switch bottom tabs,
 * tap views and list rows, and wait for text. seedTenant runs before each test and must come
 * before logInTenant, because the records it writes carry the landlordId that addUser returned.
 * The click helpers idle the Robolectric main looper after each click, so work the click posted
 * has run before the test asserts.
 */
package com.priteno.weifang.myroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.framework.FrameManager;
import com.priteno.weifang.AppTestBase;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.MainActivity;


import org.junit.Before;

/**
 * A landlord who entered the tenant user's phone on a tenant record of one of his sources, with a
 * paid and an unpaid fixed bill, an unpaid shared-fee bill and an open repair; then the tenant logs
 * in. Records are made as the server makes them (Sources, Bills, Repairs).
 */
public abstract class TenantTestBase extends AppTestBase {

	/**
	 * Id the server gave the landlord user. addGuest, bill and the repair record all use it as
	 * owner, so it must be set before they run.
	 */
	protected String landlordId;
	/**
	 * Set only by logInTenant; openTab dereferences it.
	 */
	protected MainActivity main;

	@Before
	public void seedTenant() {
		// All records go in under the server's lock, the same lock tests hold elsewhere to hold
		// back the server's replies.
		synchronized (server) {
			// The third argument 1 makes this user a landlord; the tenant below gets 0.
			landlordId = server.addUser(LANDLORD, PASSWORD, 1);
			server.addUser(TENANT, PASSWORD, 0);
			server.sources.add(record("id", "src-a", "name", "阳光小区", "building", "3", "unit", "2", "no", "501",
					"room", "3", "hall", "2", "toilet", "1", "userId", landlordId, "addTime", "2024-01-01 08:00:00"));
			// Room number 1, so the tenant record lies in room-1 of src-a.
			addGuest("guest-a", "张三", 1, "2024-01-01 08:00:00");
			server.fixBills.add(bill("fix-old", "1500", "1500", "0", "2024-01-01 09:00:00", "startTime", "2024-01-01 00:00:00",
					"endTime", "2024-01-31 23:59:59", "rent", "1500"));
			server.fixBills.add(bill("fix-new", "1600", "0", "1600", "2024-02-01 09:00:00", "startTime", "2024-02-01 00:00:00",
					"endTime", "2024-02-29 23:59:59", "rent", "1600"));
			// needPay is shouldPay minus actualPay, as in the fixed bills, where 1600 minus 0
			// gives 1600.
			server.averageBills.add(bill("ave-1", "88.5", "0", "88.5", "2024-02-02 09:00:00", "aveMy", "1", "aveTotal", "2"));
			server.repairs.add(record("id", "rep-1", "srcId", "src-a", "guestId", "guest-a", "guestName", "张三",
					"ownerId", landlordId, "part", "水龙头", "description", "漏水", "status", "1",
					"addTime", "2024-02-03 09:00:00", "updateTime", "2024-02-03 09:00:00"));
		}
	}

	/** A tenant record (phone = the tenant user) in room n of src-a. */
	protected void addGuest(String id, String name, int room, String addTime) {
		synchronized (server) {
			// Each call also adds a room record named after the room number, so room 5 gets id
			// room-5.
			server.rooms.add(record("id", "room-" + room, "name", room + "号房", "srcId", "src-a"));
			server.guests.add(record("id", id, "name", name, "phone", TENANT, "rentMoney", "1500", "payType", "1",
					"srcId", "src-a", "roomId", "room-" + room, "userId", landlordId, "addTime", addTime));
		}
	}

	/**
	 * Extra fields follow addTime as key, value pairs; each key must be a String or the cast
	 * throws.
	 */
	protected JSONObject bill(String id, String shouldPay, String actualPay, String needPay, String addTime, Object... more) {
		JSONObject bill = record("id", id, "guestId", "guest-a", "guestName", "张三", "srcId", "src-a", "ownerId", landlordId,
				"shouldPay", shouldPay, "actualPay", actualPay, "needPay", needPay, "addTime", addTime);
		// The i + 1 < length test drops an unpaired last key: with four extras pairs are put at 0
		// and 2 and the loop stops at 4, while with five the fifth is ignored.
		for (int i = 0; i + 1 < more.length; i += 2) {
			bill.put((String) more[i], more[i + 1]);
		}
		return bill;
	}

	/** Logs the tenant in; the first tab (my rooms) loads. */
	protected void logInTenant() {
		main = logInToMain(TENANT, PASSWORD);
	}

	/** The view of the page that the current tab shows. */
	protected View page() {
		return FrameManager.getInstance().getCurrentFunPluginFragment().getView();
	}

	protected void clickIn(View root, int id) {
		View view = root.findViewById(id);
		// A missing id fails here with its number, rather than as a NullPointerException on the
		// click.
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the bottom tab with this caption. */
	protected void openTab(String caption) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_fun_menu_list);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// A tab matches when any text view inside it shows the caption.
			if (!findTexts(bar.getChildAt(i), caption).isEmpty()) {
				bar.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no child of the bottom bar shows the caption.
		throw new AssertionError("no tab " + caption);
	}

	/** Waits until a shown view under root shows this text. */
	protected void waitForText(View root, String text) {
		// Hidden views with the text do not count, so a copy left on a covered page can't end the
		// wait.
		waitFor("text " + text, () -> findTexts(root, text).stream().anyMatch(View::isShown));
	}

	/** Taps the list row that shows this text (the row view is the list's direct child). */
	protected void clickRow(ListView list, String text) {
		View row = rowOf(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View rowOf(ListView list, String text) {
		// get(0) throws when no view under the list shows the text; the first match wins.
		View view = findTexts(list, text).get(0);
		// Climbs from the text view to the row that is the list's direct child, which is the view
		// performItemClick and getPositionForView take.
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	protected String loadedUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}
}

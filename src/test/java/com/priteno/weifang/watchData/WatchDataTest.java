/*
 * Robolectric tests of the landlord's 抄表 tab, run against the AppTestBase server with data written
 * straight into its lists. landlordWithTenants seeds two sources and, on 阳光花园, two tenants.
 * openTab logs in and switches tabs through the bottom bar, and openReadings goes on to the
 * reading page (WatchDataFragment) for 阳光花园. computeResult then types the own meters and waits for
 * the result ListDialog, so callers enter the shared meters before calling it. The tests check the
 * list's rows, the page's texts, the toasts compute returns and the bills the server stored.
 */
package com.priteno.weifang.watchData;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.widgets.LoadingDialog;
import com.priteno.weifang.AppTestBase;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.MainActivity;
import com.priteno.weifang.roomSource.po.RoomSourceItem;
import com.priteno.weifang.watchData.widget.ListDialog;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The landlord's meter reading (WatchDataPlugin, the 抄表 tab). A source with two tenants, given to
 * the server directly: 韩梅梅 (newest, first row) and 李雷, each with prices elec 1, water 3, gas 2
 * and first readings elec 100, water 10, gas 5; own meters from 20 and 50.
 */
public class WatchDataTest extends AppTestBase {

	private String me;
	private MainActivity main;
	private ListView list;

	@Before
	public void landlordWithTenants() {
		// Registers the landlord first, since every source and tenant seeded below carries the
		// returned id.
		me = server.addUser(LANDLORD, PASSWORD, 1);
		addSource(me, "src-green", "翠苑小区", 1, "2024-01-01 10:00:01");
		addSource(me, "src-sun", "阳光花园", 2, "2024-01-01 10:00:02");
		addGuest("g-li", "李雷", "src-sun-r1", "50", "2024-01-02 09:00:01");
		// addGuest returns the record it put into server.guests, so the avatar path goes onto what
		// the server holds; the picture itself is made in entersReadingsAndComputesTheShares.
		addGuest("g-han", "韩梅梅", "src-sun-r2", "20", "2024-01-02 09:00:02").put("path", "pic/han.png");
	}

	private JSONObject addGuest(String id, String name, String roomId, String elecMy, String addTime) {
		// record builds the tenant from key/value pairs. All tenants share one set of prices and
		// first readings; only elecMy, the starting own-meter reading, differs per call.
		JSONObject g = record("id", id, "name", name, "srcId", "src-sun", "roomId", roomId, "userId", me,
				"elecPrice", "1", "elecAve", "100", "waterPrice", "3", "waterAve", "10", "gasPrice", "2", "gasAve", "5",
				"elecMy", elecMy, "addTime", addTime);
		// The guest list is changed under the server's monitor, the same lock the tests hold when
		// reading it back.
		synchronized (server) {
			server.guests.add(g);
		}
		return g;
	}

	/** Logs in (the room sources tab first) and opens the 抄表 tab. */
	private void openTab() {
		main = logInToMain(LANDLORD, PASSWORD);
		// Waits for the first tab's list to fill before switching, so login and that first load
		// are done.
		waitFor("room sources", () -> !rows((ListView) main.findViewById(R.id.room_source_list)).isEmpty());
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_fun_menu_list);
		// Clicks whichever bottom-bar entry holds the text 抄表, whatever its index.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (!findTexts(bar.getChildAt(i), "抄表").isEmpty()) {
				bar.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The 抄表 tab reuses RoomSourceListFragment; list is taken from the page in front, not from
		// the first tab's view.
		assertTrue(main.getActiveFragment() instanceof RoomSourceListFragment);
		list = (ListView) page(main).findViewById(R.id.room_source_list);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Object item : rows(list)) {
			names.add(((RoomSourceItem) item).getName());
		}
		return names;
	}

	@Test
	public void listsSearchesAndDeletesSources() {
		openTab();
		// 阳光花园 (second 02) is newer than 翠苑小区 and comes first.
		waitFor("sources", () -> names().equals(asList("阳光花园", "翠苑小区")));
		View page = page(main);
		assertEquals("抄表", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.top_menu_add).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.top_menu_list).getVisibility());

		page.findViewById(R.id.top_menu_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText edit = (EditText) page(main).findViewById(R.id.oc_search_edit_text);
		edit.setText("阳光");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("search", () -> names().equals(asList("阳光花园")));
		assertEquals(View.VISIBLE, page.findViewById(R.id.room_source_search_tip_linear).getVisibility());

		// a long press asks first and opens no reading page behind the dialog
		touchRow(list, 0, 1000);
		assertTrue(main.getActiveFragment() instanceof RoomSourceListFragment);
		clickDialogButton("确定");
		waitForToast("删除房源成功!");
		// The search still limits the list to 阳光花园, so deleting it empties the list. The server
		// keeps 翠苑小区 and drops both tenants along with their source.
		waitFor("deleted", () -> rows(list).isEmpty());
		synchronized (server) {
			assertEquals(1, server.sources.size());
			assertTrue(server.guests.isEmpty());
		}
	}

	@Test
	public void aFailedLoadMoreOrADeleteLeavesTheNextPageRight() {
		// Twenty more sources, 小区10 to 小区29, with older times than setup's two; together that
		// makes 22, so page 1 holds 20 and page 2 holds 2.
		for (int i = 10; i < 30; i++) {
			addSource(me, "src-" + i, "小区" + i, 0, "2023-01-01 10:00:" + i);
		}
		openTab();
		waitFor("page 1", () -> rows(list).size() == 20);
		assertPagingAfterAFailureAndADelete(list);
	}

	@Test
	public void payersStartAtOneEachTimeTheReadingPageShows() {
		View page = openReadings();
		// Row 0 is 韩梅梅; one more payer takes the total from 2 to 3.
		row(page, R.id.room_client_person_num, 0).findViewById(R.id.plus_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", text(page, R.id.total_average_client_num));
		page.findViewById(R.id.top_menu_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reopening the same source from the list must reset every tenant to 1 payer and the total
		// to 2, not keep the 3.
		touchRow(list, 0, 0);
		View again = page(main);
		waitFor("one payer each", () -> "2".equals(text(again, R.id.total_average_client_num))
				&& "1".equals(text(row(again, R.id.room_client_person_num, 0), R.id.room_client_num)));
	}

	/** Taps 阳光花园 and waits for its tenants on the reading page; returns the page. */
	private View openReadings() {
		openTab();
		// Both sources must be listed before row 0, 阳光花园, is tapped.
		waitFor("sources", () -> names().size() == 2);
		touchRow(list, 0, 0);
		assertTrue(main.getActiveFragment() instanceof WatchDataFragment);
		View page = page(main);
		// Two children in the electricity list mean both tenants' rows are built.
		waitFor("tenants", () -> ((ListView) page.findViewById(R.id.room_client_person_elec)).getChildCount() == 2);
		return page;
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Taps 计算费用 and returns the toast it gave, or null. */
	private String compute(View page) {
		// Clears earlier toasts, so a click that shows none returns null rather than an old
		// message.
		ShadowToast.reset();
		page.findViewById(R.id.computer_fee_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return latestToast();
	}

	private static View row(View page, int listId, int row) {
		// getChildAt counts the children shown, starting at the first visible row, so a row index
		// equals a position only while the list is unscrolled.
		return ((ListView) page.findViewById(listId)).getChildAt(row);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Enters the own meters 40 (韩梅梅) and 80 (李雷), computes and waits for the result dialog. */
	private Dialog computeResult(View page) {
		((EditText) row(page, R.id.room_client_person_elec, 0).findViewById(R.id.elec_my)).setText("40");
		((EditText) row(page, R.id.room_client_person_elec, 1).findViewById(R.id.elec_my)).setText("80");
		compute(page);
		// The result is a ListDialog; waiting until it is the latest dialog also gives the loading
		// dialog time to come and go first.
		waitFor("result", () -> ShadowDialog.getLatestDialog() instanceof ListDialog);
		// the loading dialog showed meanwhile and is closed
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && !d.isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void entersReadingsAndComputesTheShares() throws Exception {
		Path seed = Files.createTempDirectory("watch-seed");
		Files.createDirectories(seed.resolve("pic"));
		// A 7 by 5 picture at pic/han.png under the seed folder; the avatar check below recognises
		// it by its width 7. The seed file itself is an empty JSON object.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", seed.resolve("pic/han.png").toFile());
		Files.write(seed.resolve("seed.json"), "{}".getBytes());
		server.loadSeed(seed.resolve("seed.json"));

		View page = openReadings();
		assertEquals("阳光花园3栋2单元501", text(page, R.id.room_source_address));
		View han = row(page, R.id.room_client_person_num, 0), li = row(page, R.id.room_client_person_num, 1);
		// 韩梅梅 is the newer tenant, so she is row 0.
		assertEquals(asList("韩梅梅", "李雷"), asList(text(han, R.id.room_client_name), text(li, R.id.room_client_name)));
		assertEquals("2", text(page, R.id.total_average_client_num));
		// The avatar counts as loaded when its progress view is gone and the image holds a bitmap
		// 7 pixels wide, the seeded picture.
		waitFor("avatar", () -> han.findViewById(R.id.img_pb).getVisibility() == View.GONE
				&& ((ImageView) han.findViewById(R.id.client_avatar)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) han.findViewById(R.id.client_avatar)).getDrawable()).getBitmap().getWidth() == 7);

		// payers per tenant: at least one each, the total follows
		han.findViewById(R.id.plus_btn).performClick();
		// 李雷 already has 1 payer, so minus only gives a toast; with 韩梅梅 at 2 the total becomes 3.
		li.findViewById(R.id.minu_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("缴费人数最少为一人", latestToast());
		assertEquals(asList("2", "1", "3"), asList(text(han, R.id.room_client_num), text(li, R.id.room_client_num),
				text(page, R.id.total_average_client_num)));

		// compute checks the fields in order: shared electricity, water, gas, then the own meters,
		// and names the first empty one in its toast.
		assertEquals("公摊电表不能为空", compute(page));
		type(page, R.id.average_elec, "200");
		assertEquals("公摊水表不能为空", compute(page));
		type(page, R.id.average_water, "30");
		assertEquals("公摊燃气不能为空", compute(page));
		type(page, R.id.average_gas, "15");
		assertEquals("个人电表不能为空", compute(page));

		// 韩梅梅 (2 of 3): 66.67 + 40 + 13.33 + (40 - 20) = 140; 李雷 (1 of 3): 33.33 + 20 + 6.67 + 30 = 90
		View result = computeResult(page).getWindow().getDecorView();
		assertEquals(1, findTexts(result, "计算结果").size());
		ListView rows = (ListView) ((ViewGroup) findTexts(result, "韩梅梅").get(0).getParent()).getParent();
		assertEquals(2, rows.getChildCount());
		assertEquals("应交费用140元", text(rows.getChildAt(0), R.id.room_client_result));
		assertEquals("李雷", text(rows.getChildAt(1), R.id.room_client_name));
		assertEquals("应交费用90元", text(rows.getChildAt(1), R.id.room_client_result));
		synchronized (server) {
			// Computing alone stores nothing; bills are saved only when the result is accepted.
			assertTrue(server.averageBills.isEmpty());
		}
	}

	@Test
	public void acceptingTheResultSavesTheBills() {
		View page = openReadings();
		// With one payer each the split is even: electricity (130 − 100) × 1 = 30, water (16 − 10)
		// × 3 = 18 and gas (8 − 5) × 2 = 6 give halves of 15, 9 and 3.
		type(page, R.id.average_elec, "130");
		type(page, R.id.average_water, "16");
		type(page, R.id.average_gas, "8");
		computeResult(page);
		clickDialogButton("确定");
		waitForToast("更新账单成功");
		// Accepting returns to the source list.
		assertTrue(main.getActiveFragment() instanceof RoomSourceListFragment);
		// half each: 韩梅梅 15 + 9 + 3 + 20 = 47, 李雷 15 + 9 + 3 + 30 = 57
		List<String> saved = new ArrayList<String>();
		synchronized (server) {
			for (JSONObject bill : server.averageBills) {
				// Each bill is keyed by guestId and keeps the shared electricity reading typed
				// (elecAve), the own reading (elecMy) and the amount; the expected list follows
				// the order the server stored them.
				saved.add(bill.getString("guestId") + " " + bill.getString("elecAve") + " " + bill.getString("elecMy") + " "
						+ bill.getString("shouldPay"));
			}
		}
		assertEquals(asList("g-han 130 40 47", "g-li 130 80 57"), saved);
	}
}

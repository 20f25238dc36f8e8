/*
 * Drives the landlord's tenant screens end to end against the test server from RoomClientTestBase.
 * Each test seeds sources, rooms and tenants on the server, opens the tenants tab, then acts
 * through taps, list helpers and picker activities launched from captured intents. Picker results
 * are passed back by hand: the test reads the started intent from a shadow, launches that
 * activity, then feeds its result code and intent to receiveResult on the caller. Assertions check
 * both what the screens show and the records the server ends up holding, so every test calls
 * addLandlordWithSources before openTenantsTab logs in.
 */
package com.priteno.weifang.roomClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SearchRoomSourceActivity;
import com.priteno.weifang.activity.SelectEmptyRoomActivity;
import com.priteno.weifang.activity.SelectRoomSourceActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The landlord's tenants: list, search, add, detail, edit, delete (issue 5). */
public class RoomClientTest extends RoomClientTestBase {

	/**
	 * Builds names counting down from the first bound to the second, both included, to match the
	 * newest-first list order; names(21, 2) gives twenty names, 房客21 down to 房客2, and the list is
	 * empty when from is below to.
	 */
	private List<String> names(int from, int to) {
		List<String> names = new ArrayList<String>();
		for (int i = from; i >= to; i--) {
			names.add("房客" + i);
		}
		return names;
	}

	@Test
	public void listRefreshLoadMoreAndSearch() {
		addLandlordWithSources();
		// Twenty-one tenants whose add times rise with i, so 房客21 is the newest; even i go to
		// room-b1 and odd i to room-a1, which puts a src-a tenant in the top row.
		for (int i = 1; i <= 21; i++) {
			addGuest("g-" + i, "房客" + i, "1370000" + (1000 + i), i % 2 == 0 ? "room-b1" : "room-a1",
					String.format("2026-02-01 10:00:%02d", i));
		}
		openTenantsTab();
		ListView list = view(R.id.room_client_list);
		// A page holds twenty rows, so of 21 tenants the first load shows 房客21 down to 房客2 and
		// leaves 房客1 for the next page.
		assertEquals(names(21, 2), texts(list, R.id.room_client_name));
		assertEquals("阳光小区", texts(list, R.id.room_source_name).get(0));
		assertEquals("3栋2单元501", texts(list, R.id.room_info).get(0));

		// A tenant added after the load shows only after the pull-down refresh, which restarts
		// from page one: 22 down to 3.
		addGuest("g-22", "房客22", "13700001022", "room-a2", "2026-02-01 10:00:22");
		pullDown(list);
		waitForTexts(list, R.id.room_client_name, names(22, 3));
		// The second page adds the two remaining tenants, 2 and 1, for 22 rows; the next load has
		// nothing left and only toasts, so the count stays at 22.
		loadMore(list);
		waitForTexts(list, R.id.room_client_name, names(22, 1));
		loadMore(list);
		waitForToast("已经是最后一页");
		assertEquals(22, adapter(list).getCount());

		// search: an empty query is refused; a query filters the list under a banner
		tap(R.id.top_menu_search);
		// The first tap opens the search screen; a tap there with an empty field stays on it and
		// toasts instead of searching.
		assertTrue(current() instanceof RoomClientSearchFragment);
		tap(R.id.top_menu_search);
		assertEquals("请输入搜索条件", latestToast());
		((EditText) view(R.id.oc_search_edit_text)).setText("房客1");
		tap(R.id.top_menu_search);
		assertTrue(current() instanceof RoomClientListFragment);
		// Names containing 房客1 are 房客1 and 房客10 to 房客19; newest first that is 19 down to 10, then
		// 1, eleven rows.
		List<String> matches = names(19, 10);
		matches.add("房客1");
		waitForTexts(list, R.id.room_client_name, matches);
		assertEquals(View.VISIBLE, view(R.id.room_source_search_tip_linear).getVisibility());
		assertEquals("房客1", ((TextView) view(R.id.room_search_condition_title)).getText().toString());

		// Closing the banner drops the filter and reloads the first page of the plain list.
		tap(R.id.close_search_tip);
		assertEquals(View.GONE, view(R.id.room_source_search_tip_linear).getVisibility());
		waitForTexts(list, R.id.room_client_name, names(22, 3));

		// Back on the search screen closes it (it offered to quit the app)
		tap(R.id.top_menu_search);
		// Back is sent to the activity directly, as the hardware key would be, and must land on
		// the list fragment.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(current() instanceof RoomClientListFragment);

		// the history of searches shows on focus; a tap searches again
		tap(R.id.top_menu_search);
		// Focus on the empty field shows the history list, whose first row is the earlier query;
		// clicking it repeats that search with the same eleven matches.
		view(R.id.oc_search_edit_text).requestFocus();
		ListView history = view(R.id.room_source_search_history_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		View earlier = history.getAdapter().getView(0, null, history);
		assertEquals("房客1", ((TextView) earlier.findViewById(R.id.oc_search_article_title)).getText().toString());
		history.performItemClick(earlier, 0, 0);
		assertTrue(current() instanceof RoomClientListFragment);
		waitForTexts(list, R.id.room_client_name, matches);
	}

	@Test
	public void pickersAskAFailedPageAgainAndASearchLeavesTheCache() {
		addLandlordWithSources();
		// Twenty more sources, older than src-a and src-b, make 22 in all: a page of 20, then 2 on
		// the second page.
		for (int i = 10; i < 30; i++) {
			addSource(landlordId, "src-" + i, "小区" + i, 0, "2025-01-01 08:00:" + i);
		}
		// Rooms are added under the server's lock like the other seeding code; room-a4 to room-a24
		// plus a1 to a3 give src-a 24 rooms.
		synchronized (server) {
			for (int i = 4; i <= 24; i++) {
				server.rooms.add(record("id", "room-a" + i, "name", i + "号房", "srcId", "src-a"));
			}
		}
		openTenantsTab();
		Intent pickSource = new Intent(app(), SelectRoomSourceActivity.class);
		SelectRoomSourceActivity sources = launch(SelectRoomSourceActivity.class, pickSource);
		ListView sourceList = (ListView) sources.findViewById(R.id.room_source_list);
		waitFor("sources page 1", () -> adapter(sourceList).getCount() == 20);
		// One load-more that fails, then one that succeeds: the count reaching exactly 22 shows
		// the failed page was asked for again rather than skipped.
		loadMoreFailing(sourceList);
		loadMore(sourceList);
		waitFor("sources page 2", () -> adapter(sourceList).getCount() == 22);

		// a search shows its match; the next picker still starts from all the cached sources
		click(sources, R.id.top_menu_client_search);
		Intent searchIntent = waitForStarted(sources, SearchRoomSourceActivity.class);
		SearchRoomSourceActivity search = launch(SearchRoomSourceActivity.class, searchIntent);
		type(search, R.id.oc_search_edit_text, "翠竹");
		click(search, R.id.top_menu_search);
		// The search activity's result is handed back by hand, the way the framework would deliver
		// it to the picker.
		shadowOf(sources).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitForTexts(sourceList, R.id.room_source_name, Arrays.asList("翠竹园"));
		// A new picker from the same intent must show the full first page of 20, so the search
		// filtered only the open picker and left the cached sources whole.
		ListView next = (ListView) launch(SelectRoomSourceActivity.class, pickSource).findViewById(R.id.room_source_list);
		waitFor("cached sources", () -> adapter(next).getCount() == 20);

		Intent pickRoom = new Intent(app(), SelectEmptyRoomActivity.class)
				.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_CONDITION, "src-a");
		// The room picker takes the source id as its condition; the 24 rooms of src-a page as 20
		// then 4, with the same failed-then-retried load-more.
		ListView roomList = (ListView) launch(SelectEmptyRoomActivity.class, pickRoom).findViewById(R.id.room_source_list);
		waitFor("rooms page 1", () -> adapter(roomList).getCount() == 20);
		loadMoreFailing(roomList);
		loadMore(roomList);
		waitFor("rooms page 2", () -> adapter(roomList).getCount() == 24);
	}

	@Test
	public void addTenantWithPickersAndPhoto() throws Exception {
		addLandlordWithSources();
		openTenantsTab();
		// With no tenants, the list shows its add hint.
		assertEquals(View.VISIBLE, view(R.id.room_client_add_tip_linear).getVisibility());
		tap(R.id.top_menu_add);
		assertTrue(current() instanceof RoomClientFragment);
		// Tapping the room before a source is chosen only toasts, because the room picker needs
		// the source id.
		tap(R.id.guest_room);
		assertEquals("请先选择房源", latestToast());

		// the source: searched in the picker, the search kept on refresh
		tap(R.id.guest_room_source);
		ShadowActivity mainShadow = shadowOf(main);
		Intent pickSource = mainShadow.getNextStartedActivityForResult().intent;
		SelectRoomSourceActivity sources = launch(SelectRoomSourceActivity.class, pickSource);
		ListView sourceList = (ListView) sources.findViewById(R.id.room_source_list);
		waitForTexts(sourceList, R.id.room_source_name, Arrays.asList("翠竹园", "阳光小区"));
		click(sources, R.id.top_menu_client_search);
		Intent searchIntent = waitForStarted(sources, SearchRoomSourceActivity.class);
		SearchRoomSourceActivity search = launch(SearchRoomSourceActivity.class, searchIntent);
		type(search, R.id.oc_search_edit_text, "翠竹");
		click(search, R.id.top_menu_search);
		ShadowActivity searchShadow = shadowOf(search);
		shadowOf(sources).receiveResult(searchIntent, searchShadow.getResultCode(), searchShadow.getResultIntent());
		waitForTexts(sourceList, R.id.room_source_name, Arrays.asList("翠竹园"));
		// A pull-down refresh must keep the search filter, so only 翠竹园 remains once the progress
		// bar hides.
		pullDown(sourceList);
		waitFor("the refresh", () -> sources.findViewById(R.id.page_progressbar).getVisibility() != View.VISIBLE);
		assertEquals(Arrays.asList("翠竹园"), texts(sourceList, R.id.room_source_name));
		// Position 1 because the list has one header row, as tapRow computes; the click picks the
		// source and finishes the picker.
		sourceList.performItemClick(row(sourceList, 0), 1, 0);
		assertTrue(sources.isFinishing());
		mainShadow.receiveResult(pickSource, shadowOf(sources).getResultCode(), shadowOf(sources).getResultIntent());
		assertEquals("翠竹园 8栋1单元1202", ((TextView) view(R.id.guest_room_source)).getText().toString());

		// an empty room of that source
		tap(R.id.guest_room);
		Intent pickRoom = mainShadow.getNextStartedActivityForResult().intent;
		// The room picker is asked for the rooms of the chosen source, src-b, so it lists room-b1
		// and room-b2.
		assertEquals("src-b", pickRoom.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_CONDITION));
		SelectEmptyRoomActivity rooms = launch(SelectEmptyRoomActivity.class, pickRoom);
		ListView roomList = (ListView) rooms.findViewById(R.id.room_source_list);
		waitForTexts(roomList, R.id.room_name, Arrays.asList("1号房", "2号房"));
		// Row 1 is 2号房, which is room-b2, again offset by the one header in the position argument.
		roomList.performItemClick(row(roomList, 1), 2, 1);
		mainShadow.receiveResult(pickRoom, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
		assertEquals("2号房", ((TextView) view(R.id.guest_room)).getText().toString());

		// the tenant's photo, taken with the camera
		tap(R.id.guest_path);
		// The photo field opens a popup window, and its take-picture button starts the camera
		// intent.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(pop.findViewById(R.id.btn_take_pic));
		Intent capture = mainShadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is faked by writing a few bytes to the output file the intent names before
		// the result arrives, so the app has a file to upload.
		Files.write(new File(output.getPath()).toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		Drawable before = ((ImageView) view(R.id.guest_path)).getDrawable();
		mainShadow.receiveResult(capture, Activity.RESULT_OK, null);
		// A changed drawable object is the sign that the upload finished and the image was set.
		waitFor("the uploaded photo", () -> ((ImageView) view(R.id.guest_path)).getDrawable() != before);

		((EditText) view(R.id.guest_name)).setText("王小明");
		((EditText) view(R.id.guest_phone)).setText(TENANT);
		((EditText) view(R.id.guest_rent_money)).setText("1500");
		((EditText) view(R.id.guest_pay_type)).setText("3");
		((EditText) view(R.id.guest_start_date)).setText("2026-03-01");

		// Back with input asks first; "取消" stays on the form
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickDialogButton("取消");
		assertTrue(current() instanceof RoomClientFragment);

		tap(R.id.top_menu_save);
		waitForToast("保存成功");
		ListView list = view(R.id.room_client_list);
		waitForTexts(list, R.id.room_client_name, Arrays.asList("王小明"));
		// The list row shows the picked room's name, not the source.
		assertEquals("2号房", texts(list, R.id.rent_room_info).get(0));
		JSONObject saved = server.guests.get(0);
		assertEquals("room-b2", saved.getString("roomId"));
		assertEquals("2026-03-01", saved.getString("startDate"));
		assertTrue(saved.getString("path"), saved.getString("path").startsWith("pic/"));
		// The fixed bill's rent is the rent money times the pay type: 1500 × 3 = 4500.
		assertEquals("4500", server.fixBills.get(0).getString("rent"));

		// the room is no longer empty
		SelectEmptyRoomActivity again = launch(SelectEmptyRoomActivity.class, pickRoom);
		ListView left = (ListView) again.findViewById(R.id.room_source_list);
		waitForTexts(left, R.id.room_name, Arrays.asList("1号房"));
	}

	@Test
	public void detailShowsTheTappedTenantAndEditSavesIt() throws Exception {
		addLandlordWithSources();
		addGuest("g-li", "李四", "13700000001", "room-a1", "2026-02-01 10:00:00");
		addGuest("g-zhang", "张三", "13700000002", "room-a2", "2026-02-02 10:00:00");
		openTenantsTab();
		ListView list = view(R.id.room_client_list);
		// Newest first: 张三 was added a day after 李四, so row 1 is 李四.
		assertEquals(Arrays.asList("张三", "李四"), texts(list, R.id.room_client_name));

		tapRow(list, 1);
		assertTrue(current() instanceof RoomClientDetailFragment);
		// The detail is a web page, and its fetched content names the tapped tenant, which shows
		// the tap reached the right row.
		assertTrue(page(view(R.id.main_webview)).contains("<h1>李四</h1>"));
		tap(R.id.top_menu_back);
		tapRow(list, 0);
		WebView detail = view(R.id.main_webview);
		// The detail URL carries the tenant id in its path, followed by a query string.
		assertTrue(shadowOf(detail).getLastLoadedUrl().startsWith(WEB + "roomClient/toViewRoomClientInfo/g-zhang?"));
		assertTrue(page(detail).contains("<h1>张三</h1>"));

		// edit: the form comes filled; leaving it unchanged asks nothing
		tap(R.id.top_menu_edit);
		assertTrue(current() instanceof RoomClientEditFragment);
		// The form fills after a load, so the test waits for the name before reading the other
		// fields.
		waitFor("the filled form", () -> "张三".equals(((EditText) view(R.id.guest_name)).getText().toString()));
		assertEquals("1500", ((EditText) view(R.id.guest_rent_money)).getText().toString());
		assertEquals("2号房", ((TextView) view(R.id.guest_room)).getText().toString());
		// Backing out of an unchanged form returns straight to the detail, with no prompt.
		tap(R.id.top_menu_back);
		assertTrue(current() instanceof RoomClientDetailFragment);

		tap(R.id.top_menu_edit);
		waitFor("the filled form", () -> "张三".equals(((EditText) view(R.id.guest_name)).getText().toString()));
		((EditText) view(R.id.guest_name)).setText("张三丰");
		((EditText) view(R.id.guest_rent_money)).setText("1800");
		// Keeps the URL from before saving, to prove that the detail reloads afterwards.
		String shown = shadowOf(detail).getLastLoadedUrl();
		tap(R.id.top_menu_save);
		waitForToast("保存成功");
		assertTrue(current() instanceof RoomClientDetailFragment);
		assertNotEquals(shown, shadowOf(detail).getLastLoadedUrl());
		assertTrue(page(detail).contains("<h1>张三丰</h1>"));
		// Index 1 is 张三, the second record added; the save updates it in place, so there are still
		// two records and its room is unchanged.
		JSONObject saved = server.guests.get(1);
		assertEquals("1800", saved.getString("rentMoney"));
		assertEquals("room-a2", saved.getString("roomId"));
		assertEquals(2, server.guests.size());

		// Back on the list, the new name keeps its newest-first place.
		tap(R.id.top_menu_back);
		waitForTexts(list, R.id.room_client_name, Arrays.asList("张三丰", "李四"));
	}

	@Test
	public void deleteAfterConfirm() {
		addLandlordWithSources();
		addGuest("g-li", "李四", "13700000001", "room-a1", "2026-02-01 10:00:00");
		addGuest("g-zhang", "张三", "13700000002", "room-a2", "2026-02-02 10:00:00");
		openTenantsTab();
		ListView list = view(R.id.room_client_list);

		// Long-pressing row 0, which is 张三, asks for confirmation; cancelling must send nothing.
		longPressRow(list, 0);
		clickDialogButton("取消");
		// The settle gives a delete, if one were sent, the chance to reach the server before the
		// count is checked.
		settle(200);
		assertEquals(2, server.guests.size());

		longPressRow(list, 0);
		clickDialogButton("确定");
		waitForToast("删除房客成功!");
		waitForTexts(list, R.id.room_client_name, Arrays.asList("李四"));
		// Only the record of 李四 remains, and the screen stays on the list.
		assertEquals("g-li", server.guests.get(0).getString("id"));
		assertEquals(1, server.guests.size());
		assertTrue(current() instanceof RoomClientListFragment);
	}
}

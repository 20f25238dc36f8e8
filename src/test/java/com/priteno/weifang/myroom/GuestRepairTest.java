/*
 * Drives the tenant's repair tab. Its room list pages like the other lists. The repair form checks
 * its fields before sending and stays open when the server refuses. An answer that arrives after
 * the form was closed is still reported.
 */
package com.priteno.weifang.myroom;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.ui.widget.XListView;
import com.priteno.weifang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The tenant's repair tab (guestRepairement): pick the room, fill in the form, submit. */
public class GuestRepairTest extends TenantTestBase {

	@Test
	public void theRoomListAsksAFailedPageAgain() {
		// Together with the tenant's first room, these make 21 rooms: 20 on page 1 and one on page
		// 2.
		for (int i = 2; i <= 21; i++) {
			// Seconds 02 to 21 give each guest a distinct time, and the times sort in creation
			// order.
			addGuest("guest-" + i, "房客" + i, i, String.format("2024-01-02 08:00:%02d", i));
		}
		logInTenant();
		openTab("维修");
		XListView list = (XListView) page().findViewById(R.id.room_source_list);
		waitFor("page 1", () -> rows(list).size() == 20);
		loadMoreFailing(list);
		assertEquals("网络连接错误", latestToast());
		loadMore(list);
		waitFor("page 2", () -> rows(list).size() == 21);
	}

	@Test
	public void submitARepairForTheChosenRoom() {
		logInTenant();
		openTab("维修");
		View rooms = page();
		assertEquals("维修", ((TextView) rooms.findViewById(R.id.top_title)).getText().toString());
		XListView list = (XListView) rooms.findViewById(R.id.room_source_list);
		waitForText(list, "1号房");
		clickRow(list, "1号房");

		View form = page();
		clickIn(form, R.id.oc_submit_btn);
		// Nothing has been typed yet, and the part is the field checked first.
		assertEquals("维修部件不能为空", latestToast());
		((EditText) form.findViewById(R.id.repairement_part)).setText("空调");
		((EditText) form.findViewById(R.id.repairement_desc)).setText("  ");
		clickIn(form, R.id.oc_submit_btn);
		assertEquals("维修描述不能为空", latestToast());
		// The server still holds only the repair it started with, so neither rejected form added
		// one.
		assertEquals(1, server.repairs.size());

		((EditText) form.findViewById(R.id.repairement_desc)).setText("不制冷");
		// the landlord has moved the tenant out meanwhile: the server's reason, the form stays
		JSONObject guest = server.guests.get(0);
		synchronized (server) {
			server.guests.remove(guest);
		}
		clickIn(form, R.id.oc_submit_btn);
		waitForToast("提交失败，错误原因：房客不存在");
		// After a refusal the form stays open, so it can be sent again.
		assertEquals(form, page());

		synchronized (server) {
			server.guests.add(guest);
		}
		clickIn(form, R.id.oc_submit_btn);
		waitForToast("提交成功");
		assertEquals(rooms, page());
		// on the landlord's repair list (the repairs whose ownerId is his), not yet repaired
		JSONObject repair = server.repairs.get(1);
		assertEquals("空调", repair.getString("part"));
		assertEquals("不制冷", repair.getString("description"));
		assertEquals("1", repair.getString("status"));
		assertEquals(landlordId, repair.getString("ownerId"));
		assertEquals("guest-a", repair.getString("guestId"));
		assertEquals("src-a", repair.getString("srcId"));

		// the form left before the answer comes: the answer is still told
		clickRow(list, "1号房");
		View again = page();
		((EditText) again.findViewById(R.id.repairement_part)).setText("门锁");
		((EditText) again.findViewById(R.id.repairement_desc)).setText("打不开");
		// Clears the earlier success toast, so the wait below can only match the new one.
		ShadowToast.reset();
		// Holding the server's monitor keeps the submit's answer waiting until the back tap has
		// closed the form.
		synchronized (server) {
			clickIn(again, R.id.oc_submit_btn);
			clickIn(again, R.id.top_menu_back);
		}
		waitForToast("提交成功");
		assertEquals(3, server.repairs.size());
	}
}

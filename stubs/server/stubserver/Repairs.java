/*
 * Stand-in of the app's server, for tests and local runs: repair requests between tenants and
 * landlords, and the seeded repair knowledge and repair shops.
 */
package stubserver;

import static stubserver.StubServer.copy;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.matches;
import static stubserver.StubServer.newestFirst;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class Repairs {
    private Repairs() {
    }

    static void register(StubServer server) {
        server.route("/repair/query-list", Repairs::list);
        server.route("/repair/update", Repairs::update);
        server.route("/knowledge/query-list", c -> content(c, c.server.knowledge, "title", "part"));
        server.route("/business/query-list", c -> content(c, c.server.shops, "name", "service"));
    }

    /** Whether the user is the repair's landlord or the tenant who asked for it. */
    private static boolean visible(StubServer.Call c, Set<String> mine, JSONObject repair) {
        return str(repair, "ownerId").equals(c.me()) || mine.contains(str(repair, "guestId"));
    }

    /** Repairs on this landlord's sources and this tenant's own repairs. */
    private static JSONObject list(StubServer.Call c) {
        Set<String> mine = c.server.myGuestIds(c.user);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject repair : c.server.repairs) {
            if (visible(c, mine, repair)) {
                rows.add(copy(repair));
            }
        }
        newestFirst(rows);
        return ok("", page(c, rows));
    }

    /** With id: sets status ("1" not repaired, "2" repaired). Without: a tenant's new repair. */
    private static JSONObject update(StubServer.Call c) {
        Set<String> mine = c.server.myGuestIds(c.user);
        if (c.has("id")) {
            JSONObject repair = find(c.server.repairs, c.get("id"));
            if (repair == null || !visible(c, mine, repair)) {
                return fail("维修信息不存在");
            }
            if (!c.get("status").matches("[12]")) {
                return fail("维修状态错误");
            }
            repair.put("status", c.get("status"));
            repair.put("updateTime", c.server.stamp());
            return ok("修改成功", copy(repair));
        }
        JSONObject guest = find(c.server.guests, c.get("guestId"));
        if (guest == null || !(mine.contains(str(guest, "id")) || str(guest, "userId").equals(c.me()))) {
            return fail("房客不存在");
        }
        if (c.get("part").isBlank()) {
            return fail("维修部件不能为空");
        }
        if (c.get("description").isBlank()) {
            return fail("维修描述不能为空");
        }
        JSONObject repair = obj("id", c.server.nextId(), "srcId", str(guest, "srcId"), "guestId", str(guest, "id"),
                "guestName", str(guest, "name"), "ownerId", str(guest, "userId"), "part", c.get("part"),
                "description", c.get("description"), "status", "1", "addTime", c.server.stamp());
        repair.put("updateTime", repair.getString("addTime"));
        c.server.repairs.add(repair);
        return ok("提交成功", copy(repair));
    }

    /** Seeded knowledge or shops; the search text (title, else name) is looked for in two fields. */
    private static JSONObject content(StubServer.Call c, List<JSONObject> items, String key1, String key2) {
        String needle = c.has("title") ? c.get("title") : c.get("name");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : items) {
            if (matches(needle, item, key1, key2)) {
                rows.add(copy(item));
            }
        }
        newestFirst(rows);
        return ok("", page(c, rows));
    }
}

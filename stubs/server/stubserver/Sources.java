/*
 * Stand-in of the app's server, for tests and local runs: a landlord's room sources, their rooms
 * and tenants, a tenant's own rooms, and picture upload.
 */
package stubserver;

import static stubserver.StubServer.copy;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.matches;
import static stubserver.StubServer.newestFirst;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Sources {
    private static final String[] SOURCE_FIELDS = {"name", "building", "unit", "no", "room", "hall", "toilet"};
    /** What a landlord gives of a tenant; elecMy (first own-meter reading) is optional. */
    private static final String[] GUEST_FIELDS = {"name", "passport", "phone", "telephone", "rentMoney",
        "payType", "deposit", "startDate", "endData", "property", "broadband", "tv", "car", "rubbish", "otherFix",
        "elecPrice", "elecAve", "waterPrice", "waterAve", "gasPrice", "gasAve", "elecMy", "path", "frontPath",
        "backPath"};

    private Sources() {
    }

    static void register(StubServer s) {
        s.route("/src/query-list", Sources::list);
        s.route("/src/update", Sources::create);
        // A source goes with its rooms, tenants, bills and repairs; a tenant with its bills and
        // repairs (its room is empty again).
        s.route("/src/delete", c -> delete(c, c.s.sources, "srcId", "房源不存在",
                c.s.rooms, c.s.guests, c.s.fixBills, c.s.averageBills, c.s.repairs));
        s.route("/src/query-empty-list", Sources::emptyRoomList);
        s.route("/src/query-info", Sources::info);
        s.route("/src/query-list-guest", Sources::guestRooms);
        s.route("/guest/query-list", Sources::guestList);
        s.route("/guest/query-info", Sources::guestInfo);
        s.route("/guest/update", Sources::updateGuest);
        s.route("/guest/delete", c -> delete(c, c.s.guests, "guestId", "房客不存在",
                c.s.fixBills, c.s.averageBills, c.s.repairs));
        s.route("/upload/picture", Sources::upload);
    }

    /** The source with its count of rooms without a tenant. */
    static JSONObject sourceRow(StubServer s, JSONObject src) {
        JSONObject row = copy(src);
        row.put("emptyCount", String.valueOf(emptyRooms(s, str(src, "id")).size()));
        return row;
    }

    /** The tenant record with its source's and room's names (RoomClientItem fields). */
    static JSONObject guestRow(StubServer s, JSONObject g) {
        JSONObject row = copy(g);
        JSONObject src = find(s.sources, str(g, "srcId"));
        if (src != null) {
            row.put("srcName", str(src, "name"));
            for (String key : new String[] {"building", "unit", "no", "room", "hall", "toilet"}) {
                row.put("src" + Character.toUpperCase(key.charAt(0)) + key.substring(1), str(src, key));
            }
        }
        JSONObject room = find(s.rooms, str(g, "roomId"));
        if (room != null) {
            row.put("roomName", str(room, "name"));
        }
        return row;
    }

    private static List<JSONObject> emptyRooms(StubServer s, String srcId) {
        List<JSONObject> empty = new ArrayList<>();
        for (JSONObject room : s.rooms) {
            if (str(room, "srcId").equals(srcId) && !occupied(s, str(room, "id"))) {
                empty.add(copy(room));
            }
        }
        return empty;
    }

    private static boolean occupied(StubServer s, String roomId) {
        return s.guests.stream().anyMatch(g -> str(g, "roomId").equals(roomId));
    }

    /** The record if it is there and belongs to this landlord (its userId), else null. */
    private static JSONObject own(StubServer.Call c, List<JSONObject> list, String id) {
        JSONObject o = find(list, id);
        return o != null && str(o, "userId").equals(c.me()) ? o : null;
    }

    private static JSONObject list(StubServer.Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject src : c.s.sources) {
            if (str(src, "userId").equals(c.me()) && matches(c.get("name"), src, "name", "building", "unit", "no")) {
                rows.add(sourceRow(c.s, src));
            }
        }
        newestFirst(rows);
        if ("1".equals(c.get("emptyCount"))) {
            rows.sort(Comparator.comparingDouble((JSONObject r) -> -num(str(r, "emptyCount"))));
        }
        return ok("", page(c, rows));
    }

    /** Creates the source and its rooms "1号房".."N号房" (N = room, at most 99). */
    private static JSONObject create(StubServer.Call c) {
        if (c.get("name").isBlank()) {
            return fail("房源名称不能为空");
        }
        JSONObject src = obj("id", c.s.nextId());
        for (String key : SOURCE_FIELDS) {
            src.put(key, c.get(key));
        }
        src.put("userId", c.me());
        src.put("addTime", c.s.stamp());
        c.s.sources.add(src);
        int count = (int) Math.min(99, Math.max(0, num(c.get("room"))));
        for (int i = 1; i <= count; i++) {
            c.s.rooms.add(obj("id", c.s.nextId(), "name", i + "号房", "srcId", src.getString("id")));
        }
        return ok("保存成功", sourceRow(c.s, src));
    }

    /** Deletes this landlord's record and every record that names it by key. */
    @SafeVarargs
    private static JSONObject delete(StubServer.Call c, List<JSONObject> list, String key, String missing,
            List<JSONObject>... related) {
        JSONObject o = own(c, list, c.get("id"));
        if (o == null) {
            return fail(missing);
        }
        list.remove(o);
        for (List<JSONObject> records : related) {
            records.removeIf(r -> str(r, key).equals(c.get("id")));
        }
        return ok("删除成功", null);
    }

    private static JSONObject emptyRoomList(StubServer.Call c) {
        JSONObject src = own(c, c.s.sources, c.get("houseSrcId"));
        return src == null ? fail("房源不存在") : ok("", page(c, emptyRooms(c.s, str(src, "id"))));
    }

    /** The source's fields and emptyCount, with houseGuest = its tenants (paged) and totalCount. */
    private static JSONObject info(StubServer.Call c) {
        JSONObject src = own(c, c.s.sources, c.get("id"));
        if (src == null) {
            return fail("房源不存在");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : c.s.guests) {
            if (str(g, "srcId").equals(str(src, "id"))) {
                rows.add(guestRow(c.s, g));
            }
        }
        newestFirst(rows);
        JSONObject page = page(c, rows);
        JSONObject data = sourceRow(c.s, src);
        data.put("houseGuest", page.get("rows"));
        data.put("totalCount", page.get("totalCount"));
        return ok("", data);
    }

    /** The tenant's rooms (GuestRoomSourceItem): one per tenant record with this user's phone. */
    private static JSONObject guestRooms(StubServer.Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : c.s.myGuests(c.user)) {
            JSONObject src = find(c.s.sources, str(g, "srcId"));
            if (src != null) {
                JSONObject row = obj("id", str(src, "id"));
                for (String key : SOURCE_FIELDS) {
                    row.put(key, str(src, key));
                }
                row.put("roomName", str(find(c.s.rooms, str(g, "roomId")), "name"));
                row.put("guestId", str(g, "id"));
                row.put("userId", str(g, "userId"));
                row.put("addTime", str(g, "addTime"));
                rows.add(row);
            }
        }
        newestFirst(rows);
        return ok("", page(c, rows));
    }

    private static JSONObject guestList(StubServer.Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : c.s.guests) {
            JSONObject row = guestRow(c.s, g);
            if (str(g, "userId").equals(c.me()) && matches(c.get("name"), row, "srcName", "roomName", "name", "phone")) {
                rows.add(row);
            }
        }
        newestFirst(rows);
        return ok("", page(c, rows));
    }

    /** The tenant record, for its landlord or the tenant user it is linked to. */
    private static JSONObject guestInfo(StubServer.Call c) {
        JSONObject g = find(c.s.guests, c.get("id"));
        boolean visible = g != null && (str(g, "userId").equals(c.me()) || c.s.myGuestIds(c.user).contains(c.get("id")));
        return visible ? ok("", guestRow(c.s, g)) : fail("房客不存在");
    }

    /**
     * Without id: a new tenant in an empty room of one of this landlord's sources; it gets its
     * first fixed bill. With id: the given fields of that tenant change (a new roomId must be empty).
     */
    private static JSONObject updateGuest(StubServer.Call c) {
        boolean isNew = !c.has("id");
        JSONObject g = isNew ? obj() : own(c, c.s.guests, c.get("id"));
        if (g == null) {
            return fail("房客不存在");
        }
        String srcId = c.has("srcId") ? c.get("srcId") : str(g, "srcId");
        String roomId = c.has("roomId") ? c.get("roomId") : str(g, "roomId");
        JSONObject room = find(c.s.rooms, roomId);
        if (own(c, c.s.sources, srcId) == null) {
            return fail("请选择房源");
        }
        if (room == null || !str(room, "srcId").equals(srcId)) {
            return fail("请选择房间");
        }
        if (!roomId.equals(str(g, "roomId")) && occupied(c.s, roomId)) {
            return fail("该房间已有房客");
        }
        if ((c.params.containsKey("name") ? c.get("name") : str(g, "name")).isBlank()) {
            return fail("房客姓名不能为空");
        }
        for (String key : GUEST_FIELDS) {
            if (c.params.containsKey(key)) {
                g.put(key, c.get(key));
            }
        }
        g.put("srcId", srcId);
        g.put("roomId", roomId);
        g.put("updateTime", c.s.stamp());
        if (isNew) {
            g.put("id", c.s.nextId());
            g.put("userId", c.me());
            g.put("addTime", g.getString("updateTime"));
            c.s.guests.add(g);
            Bills.firstFixedBill(c.s, g);
        }
        return ok("保存成功", guestRow(c.s, g));
    }

    private static JSONObject upload(StubServer.Call c) throws Exception {
        if (c.file == null) {
            return fail("没有收到图片");
        }
        String lower = String.valueOf(c.fileName).toLowerCase();
        String ext = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
        if (c.s.uploadDir == null) {
            c.s.uploadDir = Files.createTempDirectory("stubserver-pic");
        }
        String name = "up" + c.s.nextId() + ext;
        Files.write(c.s.uploadDir.resolve(name), c.file);
        return ok("上传成功", obj("path", "pic/" + name));
    }
}

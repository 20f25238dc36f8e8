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

    static void register(StubServer server) {
        server.route("/src/query-list", Sources::list);
        server.route("/src/update", Sources::create);
        // A source goes with its rooms, tenants, bills and repairs; a tenant with its bills and
        // repairs (its room is empty again).
        server.route("/src/delete", c -> delete(c, c.server.sources, "srcId", "房源不存在",
                c.server.rooms, c.server.guests, c.server.fixBills, c.server.averageBills, c.server.repairs));
        server.route("/src/query-empty-list", Sources::emptyRoomList);
        server.route("/src/query-info", Sources::info);
        server.route("/src/query-list-guest", Sources::guestRooms);
        server.route("/guest/query-list", Sources::guestList);
        server.route("/guest/query-info", Sources::guestInfo);
        server.route("/guest/update", Sources::updateGuest);
        server.route("/guest/delete", c -> delete(c, c.server.guests, "guestId", "房客不存在",
                c.server.fixBills, c.server.averageBills, c.server.repairs));
        server.route("/upload/picture", Sources::upload);
    }

    /** The source with its count of rooms without a tenant. */
    static JSONObject sourceRow(StubServer server, JSONObject src) {
        JSONObject row = copy(src);
        row.put("emptyCount", String.valueOf(emptyRooms(server, str(src, "id")).size()));
        return row;
    }

    /** The tenant record with its source's and room's names (RoomClientItem fields). */
    static JSONObject guestRow(StubServer server, JSONObject guest) {
        JSONObject row = copy(guest);
        JSONObject src = find(server.sources, str(guest, "srcId"));
        if (src != null) {
            row.put("srcName", str(src, "name"));
            for (String key : new String[] {"building", "unit", "no", "room", "hall", "toilet"}) {
                row.put("src" + Character.toUpperCase(key.charAt(0)) + key.substring(1), str(src, key));
            }
        }
        JSONObject room = find(server.rooms, str(guest, "roomId"));
        if (room != null) {
            row.put("roomName", str(room, "name"));
        }
        return row;
    }

    private static List<JSONObject> emptyRooms(StubServer server, String srcId) {
        List<JSONObject> empty = new ArrayList<>();
        for (JSONObject room : server.rooms) {
            if (str(room, "srcId").equals(srcId) && !occupied(server, str(room, "id"))) {
                empty.add(copy(room));
            }
        }
        return empty;
    }

    private static boolean occupied(StubServer server, String roomId) {
        return server.guests.stream().anyMatch(guest -> str(guest, "roomId").equals(roomId));
    }

    /** The record if it is there and belongs to this landlord (its userId), else null. */
    private static JSONObject own(StubServer.Call c, List<JSONObject> list, String id) {
        JSONObject o = find(list, id);
        return o != null && str(o, "userId").equals(c.me()) ? o : null;
    }

    private static JSONObject list(StubServer.Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject src : c.server.sources) {
            if (str(src, "userId").equals(c.me()) && matches(c.get("name"), src, "name", "building", "unit", "no")) {
                rows.add(sourceRow(c.server, src));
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
        JSONObject src = obj("id", c.server.nextId());
        for (String key : SOURCE_FIELDS) {
            src.put(key, c.get(key));
        }
        src.put("userId", c.me());
        src.put("addTime", c.server.stamp());
        c.server.sources.add(src);
        int count = (int) Math.min(99, Math.max(0, num(c.get("room"))));
        for (int i = 1; i <= count; i++) {
            c.server.rooms.add(obj("id", c.server.nextId(), "name", i + "号房", "srcId", src.getString("id")));
        }
        return ok("保存成功", sourceRow(c.server, src));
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
        JSONObject src = own(c, c.server.sources, c.get("houseSrcId"));
        return src == null ? fail("房源不存在") : ok("", page(c, emptyRooms(c.server, str(src, "id"))));
    }

    /** The source's fields and emptyCount, with houseGuest = its tenants (paged) and totalCount. */
    private static JSONObject info(StubServer.Call c) {
        JSONObject src = own(c, c.server.sources, c.get("id"));
        if (src == null) {
            return fail("房源不存在");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject guest : c.server.guests) {
            if (str(guest, "srcId").equals(str(src, "id"))) {
                rows.add(guestRow(c.server, guest));
            }
        }
        newestFirst(rows);
        JSONObject page = page(c, rows);
        JSONObject data = sourceRow(c.server, src);
        data.put("houseGuest", page.get("rows"));
        data.put("totalCount", page.get("totalCount"));
        return ok("", data);
    }

    /** The tenant's rooms (GuestRoomSourceItem): one per tenant record with this user's phone. */
    private static JSONObject guestRooms(StubServer.Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject guest : c.server.myGuests(c.user)) {
            JSONObject src = find(c.server.sources, str(guest, "srcId"));
            if (src != null) {
                JSONObject row = obj("id", str(src, "id"));
                for (String key : SOURCE_FIELDS) {
                    row.put(key, str(src, key));
                }
                row.put("roomName", str(find(c.server.rooms, str(guest, "roomId")), "name"));
                row.put("guestId", str(guest, "id"));
                row.put("userId", str(guest, "userId"));
                row.put("addTime", str(guest, "addTime"));
                rows.add(row);
            }
        }
        newestFirst(rows);
        return ok("", page(c, rows));
    }

    private static JSONObject guestList(StubServer.Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject guest : c.server.guests) {
            JSONObject row = guestRow(c.server, guest);
            if (str(guest, "userId").equals(c.me()) && matches(c.get("name"), row, "srcName", "roomName", "name", "phone")) {
                rows.add(row);
            }
        }
        newestFirst(rows);
        return ok("", page(c, rows));
    }

    /** The tenant record, for its landlord or the tenant user it is linked to. */
    private static JSONObject guestInfo(StubServer.Call c) {
        JSONObject guest = find(c.server.guests, c.get("id"));
        boolean visible = guest != null && (str(guest, "userId").equals(c.me()) || c.server.myGuestIds(c.user).contains(c.get("id")));
        return visible ? ok("", guestRow(c.server, guest)) : fail("房客不存在");
    }

    /**
     * Without id: a new tenant in an empty room of one of this landlord's sources; it gets its
     * first fixed bill. With id: the given fields of that tenant change (a new roomId must be empty).
     */
    private static JSONObject updateGuest(StubServer.Call c) {
        boolean isNew = !c.has("id");
        JSONObject guest = isNew ? obj() : own(c, c.server.guests, c.get("id"));
        if (guest == null) {
            return fail("房客不存在");
        }
        String srcId = c.has("srcId") ? c.get("srcId") : str(guest, "srcId");
        String roomId = c.has("roomId") ? c.get("roomId") : str(guest, "roomId");
        JSONObject room = find(c.server.rooms, roomId);
        if (own(c, c.server.sources, srcId) == null) {
            return fail("请选择房源");
        }
        if (room == null || !str(room, "srcId").equals(srcId)) {
            return fail("请选择房间");
        }
        if (!roomId.equals(str(guest, "roomId")) && occupied(c.server, roomId)) {
            return fail("该房间已有房客");
        }
        if ((c.params.containsKey("name") ? c.get("name") : str(guest, "name")).isBlank()) {
            return fail("房客姓名不能为空");
        }
        for (String key : GUEST_FIELDS) {
            if (c.params.containsKey(key)) {
                guest.put(key, c.get(key));
            }
        }
        guest.put("srcId", srcId);
        guest.put("roomId", roomId);
        guest.put("updateTime", c.server.stamp());
        if (isNew) {
            guest.put("id", c.server.nextId());
            guest.put("userId", c.me());
            guest.put("addTime", guest.getString("updateTime"));
            c.server.guests.add(guest);
            Bills.firstFixedBill(c.server, guest);
        }
        return ok("保存成功", guestRow(c.server, guest));
    }

    private static JSONObject upload(StubServer.Call c) throws Exception {
        if (c.file == null) {
            return fail("没有收到图片");
        }
        String lower = String.valueOf(c.fileName).toLowerCase();
        String ext = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
        if (c.server.uploadDir == null) {
            c.server.uploadDir = Files.createTempDirectory("stubserver-pic");
        }
        String name = "up" + c.server.nextId() + ext;
        Files.write(c.server.uploadDir.resolve(name), c.file);
        return ok("上传成功", obj("path", "pic/" + name));
    }
}

/*
 * Stand-in of the app's server, for tests and local runs: the plain HTML pages that the app's
 * WebViews load (getFullWebUrl paths). Each record page shows the asked record's fields in a
 * table; the tenant's own pages take the user from the session cookie inside postStr.
 */
package stubserver;

import static stubserver.StubServer.find;
import static stubserver.StubServer.latest;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WebPages {
    private WebPages() {
    }

    /** The page for this path, or null when the path is not a page. */
    static String render(StubServer server, String path, Map<String, String> params) {
        switch (path) {
            case "/html/registerInformation.html":
                return html("注册协议", "<p>本服务仅供测试与本地运行使用。注册即表示您同意以手机号作为账号，并妥善保管密码。</p>");
            case "/html/aboutUsInfo.html":
                return html("关于我们", "<p>为房东与房客提供房源、房客、抄表、账单与维修管理。</p>");
            case "/html/helpInfo.html":
                return html("帮助", "<p>房东：添加房源与房客，抄表计算均摊费用，查看账单与消息。</p>"
                        + "<p>房客：查看我的房间、账单与消息，提交维修申请。</p>");
            default:
                break;
        }
        String[] parts = path.substring(1).split("/", 3);
        String page = parts.length > 1 ? parts[0] + "/" + parts[1] : "";
        String id = parts.length > 2 ? parts[2] : "";
        JSONObject post = postStr(params.get("postStr"));
        switch (page) {
            case "roomSource/toViewRoomSourceInfo": {
                JSONObject src = find(server.sources, id);
                List<JSONObject> records = new ArrayList<>();
                if (src != null) {
                    records.add(Sources.sourceRow(server, src));
                    server.guests.stream().filter(guest -> str(guest, "srcId").equals(id)).forEach(guest -> records.add(Sources.guestRow(server, guest)));
                }
                return records(str(src, "name"), records);
            }
            case "roomClient/toViewRoomClientInfo":
            case "roomClient/toViewRoomClientInfo01":
                return guestPage(server, find(server.guests, id));
            case "roomClient/toViewRoomClientAvergeBillInfo":
                return billPage(server, server.averageBills, latest(server.averageBills, "guestId", id));
            case "roomClient/toViewRoomClientFixedBillInfo":
                return billPage(server, server.fixBills, latest(server.fixBills, "guestId", id));
            case "roomClient/toViewRoomClientAvergeBillDetailInfo":
                return billPage(server, server.averageBills, find(server.averageBills, id));
            case "roomClient/toViewRoomClientFixedBillDetailInfo":
                return billPage(server, server.fixBills, find(server.fixBills, id));
            case "roomSource/toViewMyRoom": {
                JSONObject user = user(server, post);
                JSONObject guest = find(server.guests, str(post, "guestId"));
                return user == null ? loginFirst() : guestPage(server, server.myGuests(user).contains(guest) ? guest : null);
            }
            case "roomBill/toViewMyLatestBill": {
                JSONObject user = user(server, post);
                if (user == null) {
                    return loginFirst();
                }
                List<JSONObject> bills = new ArrayList<>();
                for (JSONObject guest : server.myGuests(user)) {
                    addLatest(server, server.fixBills, str(guest, "id"), bills);
                    addLatest(server, server.averageBills, str(guest, "id"), bills);
                }
                return records("我的账单", bills);
            }
            case "repairementInfo/viewRepairementInfo": {
                JSONObject item = find(server.knowledge, id);
                return records(str(item, "title"), item == null ? List.of() : List.of(item));
            }
            default:
                return null;
        }
    }

    private static String guestPage(StubServer server, JSONObject guest) {
        return records(str(guest, "name"), guest == null ? List.of() : List.of(Sources.guestRow(server, guest)));
    }

    private static String billPage(StubServer server, List<JSONObject> bills, JSONObject bill) {
        JSONObject row = bill == null ? null : Bills.billRow(server, bills, bill);
        return records(str(row, "guestName"), row == null ? List.of() : List.of(row));
    }

    private static void addLatest(StubServer server, List<JSONObject> bills, String guestId, List<JSONObject> into) {
        JSONObject bill = latest(bills, "guestId", guestId);
        if (bill != null) {
            into.add(Bills.billRow(server, bills, bill));
        }
    }

    /** postStr: Base64 of {"cookie": "a=b; c=d", ...}; URL decoding may have turned + into space. */
    private static JSONObject postStr(String value) {
        try {
            String text = value.replace(' ', '+').replace('-', '+').replace('_', '/');
            return JSON.parseObject(new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    private static JSONObject user(StubServer server, JSONObject post) {
        Map<String, String> cookies = new HashMap<>();
        StubServer.parseCookies(str(post, "cookie"), cookies);
        return server.sessionUser(cookies);
    }

    private static String loginFirst() {
        return html("请先登录", "<p>登录已过期，请重新登录。</p>");
    }

    /** One table per record, a row per field; "pic/..." paths show as pictures. */
    private static String records(String title, List<JSONObject> records) {
        StringBuilder body = new StringBuilder();
        if (records.isEmpty()) {
            body.append("<p>暂无记录</p>");
        }
        for (JSONObject record : records) {
            body.append("<table border=\"1\" cellpadding=\"4\">");
            for (Map.Entry<String, Object> field : record.entrySet()) {
                String value = String.valueOf(field.getValue());
                body.append("<tr><th>").append(escape(field.getKey())).append("</th><td>")
                        .append(value.startsWith("pic/") ? "<img width=\"200\" src=\"/" + escape(value) + "\">" : escape(value))
                        .append("</td></tr>");
            }
            body.append("</table><br>");
        }
        return html(records.isEmpty() ? "记录不存在" : title, body.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

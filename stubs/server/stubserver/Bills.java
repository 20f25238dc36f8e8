/*
 * Stand-in of the app's server, for tests and local runs: fixed and shared-fee bills, payments
 * and the tenant's new-message check.
 *
 * The stand-in's own fee rules (every amount is rounded to 2 decimals and written without
 * trailing zeros: "1500", "33.5"):
 * - Fixed bill, made once, when a tenant is added. months = the tenant's payType read as a count
 *   of months (its first number; without one: 半年 6, 年 12, 季 3, else 1; at most 120).
 *   rent = rentMoney x months; shouldPay = rent + property + broadband + tv + car + rubbish +
 *   otherFix (each fixed fee once a bill). startTime = the tenant's startDate at 00:00:00 (today
 *   when it is not a date), endTime = startTime + months - 1 day at 23:59:59.
 * - Shared-fee bill, one per tenant of averageList. For electricity, water and gas:
 *   fee = (shared reading - last shared reading) x price x aveMy / aveTotal (0 when aveTotal <= 0);
 *   plus elecMyFee = (own meter - last own meter) x elecPrice; shouldPay = the sum of the four
 *   fees, each rounded first. Last readings are those of the tenant's previous shared-fee bill;
 *   without one, the tenant record's elecAve, waterAve, gasAve and elecMy (0 when absent).
 *   Prices come from the tenant record.
 * - Payment (/fix/update, /average/update): actualPay is the new total paid (the landlord's
 *   make-up dialog sends what was paid so far plus the amount entered); needPay = shouldPay -
 *   actualPay.
 */
package stubserver;

import static stubserver.StubServer.TIME;
import static stubserver.StubServer.copy;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.latest;
import static stubserver.StubServer.money;
import static stubserver.StubServer.newestFirst;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.round2;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Bills {
    private static final String[] FIXED_FEES = {"property", "broadband", "tv", "car", "rubbish", "otherFix"};
    private static final String[] METERS = {"elec", "water", "gas"};

    private Bills() {
    }

    static void register(StubServer server) {
        server.route("/fix/query-list", c -> list(c, c.server.fixBills, false));
        server.route("/average/query-list", c -> list(c, c.server.averageBills, false));
        server.route("/fix/guest-query-list", c -> list(c, c.server.fixBills, true));
        server.route("/average/guest-query-list", c -> list(c, c.server.averageBills, true));
        server.route("/fix/update", c -> pay(c, c.server.fixBills));
        server.route("/average/update", c -> pay(c, c.server.averageBills));
        server.route("/average/count", c -> shared(c, false));
        server.route("/average/insert", c -> shared(c, true));
        server.route("/src/notice", Bills::notice);
    }

    static void firstFixedBill(StubServer server, JSONObject guest) {
        int months = months(str(guest, "payType"));
        LocalDate start = date(str(guest, "startDate"));
        double rent = num(str(guest, "rentMoney")) * months;
        JSONObject bill = obj("id", server.nextId(), "guestId", str(guest, "id"), "guestName", str(guest, "name"),
                "srcId", str(guest, "srcId"), "ownerId", str(guest, "userId"), "telephone", str(guest, "phone"),
                "rent", money(rent));
        double total = rent;
        for (String fee : FIXED_FEES) {
            bill.put(fee, money(num(str(guest, fee))));
            total += num(str(guest, fee));
        }
        bill.put("shouldPay", money(total));
        bill.put("actualPay", "0");
        bill.put("needPay", money(total));
        bill.put("startTime", start.atStartOfDay().format(TIME));
        bill.put("endTime", start.plusMonths(months).minusDays(1).atTime(23, 59, 59).format(TIME));
        bill.put("addTime", server.stamp());
        bill.put("updateTime", bill.getString("addTime"));
        server.fixBills.add(bill);
    }

    static int months(String payType) {
        Matcher m = Pattern.compile("\\d{1,4}").matcher(payType);
        int n = m.find() ? Integer.parseInt(m.group())
                : payType.contains("半年") ? 6 : payType.contains("年") ? 12 : payType.contains("季") ? 3 : 1;
        return Math.max(1, Math.min(120, n));
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim().split(" ")[0].replace('/', '-'), DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (RuntimeException e) {
            return LocalDate.now();
        }
    }

    /** The bill with its tenant's name, source address, landlord (ownName) and lastest flag. */
    static JSONObject billRow(StubServer server, List<JSONObject> bills, JSONObject bill) {
        JSONObject row = copy(bill);
        JSONObject guest = find(server.guests, str(bill, "guestId"));
        if (guest != null) {
            row.put("guestName", str(guest, "name"));
        }
        JSONObject src = find(server.sources, str(bill, "srcId"));
        row.put("srcName", str(src, "name"));
        for (String key : new String[] {"building", "unit", "no"}) {
            row.put(key, str(src, key));
        }
        row.put("ownName", str(find(server.users, str(bill, "ownerId")), "account"));
        row.put("lastest", isLatest(bills, bill) ? "1" : "0");
        return row;
    }

    /** Whether it is its tenant's newest bill of that list. */
    static boolean isLatest(List<JSONObject> bills, JSONObject bill) {
        return latest(bills, "guestId", str(bill, "guestId")) == bill;
    }

    /**
     * The landlord's bills (ownerId) or the tenant's (tenant records with the user's phone), by
     * guestId and srcId when given; onlyNeed=1 keeps needPay > 0, lastest=1 each tenant's newest
     * bill. isNotice and ownerId add nothing: the session already says whose bills these are.
     */
    private static JSONObject list(StubServer.Call c, List<JSONObject> bills, boolean tenant) {
        Set<String> mine = c.server.myGuestIds(c.user);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject bill : bills) {
            boolean keep = tenant ? mine.contains(str(bill, "guestId")) : str(bill, "ownerId").equals(c.me());
            keep &= !c.has("guestId") || c.get("guestId").equals(str(bill, "guestId"));
            keep &= !c.has("srcId") || c.get("srcId").equals(str(bill, "srcId"));
            keep &= !"1".equals(c.get("onlyNeed")) || num(str(bill, "needPay")) > 0;
            keep &= !"1".equals(c.get("lastest")) || isLatest(bills, bill);
            if (keep) {
                rows.add(billRow(c.server, bills, bill));
            }
        }
        newestFirst(rows);
        return ok("", page(c, rows));
    }

    private static JSONObject pay(StubServer.Call c, List<JSONObject> bills) {
        JSONObject bill = find(bills, c.get("id"));
        if (bill == null || !(str(bill, "ownerId").equals(c.me()) || c.server.myGuestIds(c.user).contains(str(bill, "guestId")))) {
            return fail("账单不存在");
        }
        if (!c.get("actualPay").trim().matches("-?\\d+(\\.\\d+)?")) {
            return fail("金额格式错误");
        }
        double paid = num(c.get("actualPay"));
        bill.put("actualPay", money(paid));
        bill.put("needPay", money(num(str(bill, "shouldPay")) - paid));
        bill.put("updateTime", c.server.stamp());
        return ok("更新成功", billRow(c.server, bills, bill));
    }

    /** count: data = [{tenant name: fee}] in averageList order; insert: saves one bill per entry. */
    private static JSONObject shared(StubServer.Call c, boolean save) {
        JSONArray entries;
        try {
            entries = JSON.parseArray(c.get("averageList"));
        } catch (RuntimeException e) {
            entries = null;
        }
        if (entries == null || entries.isEmpty()) {
            return fail("没有抄表数据");
        }
        List<JSONObject> made = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject guest = find(c.server.guests, str(entry, "guestId"));
            if (guest == null || !str(guest, "userId").equals(c.me())) {
                return fail("房客不存在");
            }
            made.add(sharedBill(c.server, guest, entry));
        }
        JSONArray data = new JSONArray();
        for (JSONObject bill : made) {
            if (save) {
                bill.put("id", c.server.nextId());
                bill.put("addTime", c.server.stamp());
                bill.put("updateTime", bill.getString("addTime"));
                c.server.averageBills.add(bill);
                data.add(billRow(c.server, c.server.averageBills, bill));
            } else {
                data.add(obj(str(bill, "guestName"), str(bill, "shouldPay")));
            }
        }
        return ok(save ? "保存成功" : "计算成功", data);
    }

    private static JSONObject sharedBill(StubServer server, JSONObject guest, JSONObject entry) {
        JSONObject last = latest(server.averageBills, "guestId", str(guest, "id"));
        JSONObject from = last != null ? last : guest;
        double aveTotal = num(str(entry, "aveTotal"));
        double share = aveTotal > 0 ? num(str(entry, "aveMy")) / aveTotal : 0;
        JSONObject bill = obj("guestId", str(guest, "id"), "guestName", str(guest, "name"), "srcId", str(guest, "srcId"),
                "ownerId", str(guest, "userId"), "aveMy", str(entry, "aveMy"), "aveTotal", str(entry, "aveTotal"));
        double total = 0;
        for (String meter : METERS) {
            double lastReading = num(str(from, meter + "Ave"));
            double fee = (num(str(entry, meter + "Ave")) - lastReading) * num(str(guest, meter + "Price")) * share;
            bill.put(meter + "Ave", str(entry, meter + "Ave"));
            bill.put(meter + "Last", money(lastReading));
            bill.put(meter + "Fee", money(fee));
            total += round2(fee);
        }
        double lastOwn = num(str(from, "elecMy"));
        double ownFee = (num(str(entry, "elecMy")) - lastOwn) * num(str(guest, "elecPrice"));
        bill.put("elecMy", str(entry, "elecMy"));
        bill.put("elecMyLast", money(lastOwn));
        bill.put("elecMyFee", money(ownFee));
        total += round2(ownFee);
        bill.put("shouldPay", money(total));
        bill.put("actualPay", "0");
        bill.put("needPay", money(total));
        return bill;
    }

    /**
     * data "1" when this tenant has a rent message (newest fixed bill), an unpaid fixed or
     * shared-fee bill, or a repair whose addTime is after the time given for it ("" is before all).
     */
    private static JSONObject notice(StubServer.Call c) {
        Set<String> mine = c.server.myGuestIds(c.user);
        Predicate<JSONObject> own = o -> mine.contains(str(o, "guestId"));
        boolean news = newer(c.get("fixCheck"), c.server.fixBills, own.and(b -> isLatest(c.server.fixBills, b)))
                || newer(c.get("fixNeedCheck"), c.server.fixBills, own.and(b -> num(str(b, "needPay")) > 0))
                || newer(c.get("averageNeedCheck"), c.server.averageBills, own.and(b -> num(str(b, "needPay")) > 0))
                || newer(c.get("repairCheck"), c.server.repairs, own);
        return ok("", news ? "1" : "0");
    }

    private static boolean newer(String since, List<JSONObject> list, Predicate<JSONObject> which) {
        return list.stream().anyMatch(o -> which.test(o) && str(o, "addTime").compareTo(since) > 0);
    }
}

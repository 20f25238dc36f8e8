/*
 * Stand-in of the app's server, for tests and local runs: login, registration and password
 * reset by SMS code (the code is printed and kept, never sent), and the user's role.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

final class Accounts {
    private Accounts() {
    }

    static void register(StubServer server) {
        server.open("/status/login", Accounts::login);
        server.open("/regist/send-code", c -> sendCode(c, c.get("phone"), false));
        server.open("/regist/complete", Accounts::complete);
        server.open("/check/send-msg", c -> sendCode(c, c.get("receiverTel"), true));
        server.open("/check/check-phone", Accounts::checkPhone);
        server.route("/user/update-detail", Accounts::updateDetail);
    }

    private static JSONObject login(StubServer.Call c) {
        JSONObject user = c.server.userByAccount(c.get("userAccount"));
        if (user == null || !str(user, "password").equals(c.get("password"))) {
            return fail("用户名或密码错误");
        }
        c.server.logIn(c, user);
        return ok("登录成功", view(user));
    }

    /** Registration wants a new phone, password reset a registered one. */
    private static JSONObject sendCode(StubServer.Call c, String phone, boolean registered) {
        if (phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        if ((c.server.userByAccount(phone) != null) != registered) {
            return fail(registered ? "该手机号尚未注册" : "该手机号已注册");
        }
        String code = String.format("%06d", c.server.random.nextInt(1_000_000));
        String checkId = UUID.randomUUID().toString();
        c.server.checks.put(checkId, obj("phone", phone, "code", code));
        c.server.lastCodes.put(phone, code);
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        return ok("验证码已发送", obj("checkId", checkId));
    }

    private static JSONObject complete(StubServer.Call c) {
        JSONObject check = c.server.checks.get(c.get("checkId"));
        String phone = c.get("phone");
        if (check == null || !str(check, "phone").equals(phone) || !str(check, "code").equals(c.get("code"))) {
            return fail("验证码错误");
        }
        if (c.get("password").isEmpty()) {
            return fail("密码不能为空");
        }
        if (c.server.userByAccount(phone) != null) {
            return fail("该手机号已注册");
        }
        c.server.checks.remove(c.get("checkId"));
        String id = c.server.addUser(phone, c.get("password"), "1".equals(c.get("isAgency")) ? 1 : 0);
        return ok("注册成功", obj("userId", id));
    }

    /** Checks the code, sets the new password and logs the user in. */
    private static JSONObject checkPhone(StubServer.Call c) {
        JSONObject check = c.server.checks.get(c.get("checkId"));
        if (check == null || !str(check, "code").equals(c.get("code"))) {
            return fail("验证码错误");
        }
        JSONObject user = c.server.userByAccount(str(check, "phone"));
        if (user == null) {
            return fail("该手机号尚未注册");
        }
        if (c.get("password").isEmpty()) {
            return fail("密码不能为空");
        }
        c.server.checks.remove(c.get("checkId"));
        user.put("password", c.get("password"));
        c.server.logIn(c, user);
        return ok("修改密码成功", view(user));
    }

    private static JSONObject updateDetail(StubServer.Call c) {
        if (c.has("isAgency")) {
            String role = "1".equals(c.get("isAgency")) ? "1" : "0";
            c.user.put("isAgency", role);
            c.cookie("isAgency", role);
        }
        return ok("修改成功", view(c.user));
    }

    private static JSONObject view(JSONObject user) {
        return obj("userId", str(user, "id"), "userAccount", str(user, "account"), "isAgency", str(user, "isAgency"));
    }
}

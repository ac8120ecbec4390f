/*
 * Keeps accounts, SMS codes and issued tokens in maps held by one instance that register creates
 * and binds to the server's paths, so each server has its own state. Handlers read parameters
 * through v, which turns a missing one into an empty string, and look accounts up by name or else
 * by bound phone. Before changing an account they check its password, a stored access token or the
 * last SMS code sent to the number. A login, phone registration or real-name form ends in session,
 * which issues a random authorize code and, unless the real-name gate applies, an access token.
 * Replies other than the plain-text agreement and SMS-code routes are built by answer as JSON,
 * with ret 1 for success, 0 for failure and 5 when a real name is needed first.
 */
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the union server stand-in (see UnionServer): accounts, login tokens, SMS codes, real
 * name, phone binding, passwords, the bulletin, the user agreement page, customer service and the
 * float-ball setting, all kept in memory per server. Test routes under /stub/: config
 * (must_real_name, au5hour, is_open, login_real_name, float_widget as 1/0), smscode?tel= (the
 * last code sent to that number, which is also printed),
 * bulletin?title=&content= (an empty title removes it).
 */
class AccountRoutes {

    /** An account; password is what the app sends (the md5 of the plain password). */
    private static class Account {
        String name, uid, password, tel = "", realName = "", idCard = "";
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // access token → account name
    private final Map<String, String> codes = new HashMap<>();    // authorize code → account name
    private final Map<String, String> smsCodes = new HashMap<>(); // phone → last code sent
    private final Map<String, String> config = new HashMap<>(Map.of(
            "must_real_name", "0", "au5hour", "0", "is_open", "1", "login_real_name", "0", "float_widget", "1"));
    private final Map<String, String> customerService = Map.of("qq", "800000077",
            "qq_group", "200000077", "qq_type", "1", "wx_name", "示例手游客服", "wx_no", "example_kf",
            "and_open_link", "mqqopensdkapi://bizAgent/qm/qr?url=http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=example77");
    private final SecureRandom random = new SecureRandom();
    private String bulletinTitle, bulletinContent;

    static void register(UnionServer server) {
        AccountRoutes a = new AccountRoutes();
        server.route("/stub/config", p -> {
            p.keySet().retainAll(a.config.keySet());
            a.config.putAll(p);
            return ok(a.config);
        });
        server.route("/stub/smscode", p -> a.smsCodes.getOrDefault(p.get("tel"), ""));
        server.route("/stub/bulletin", p -> {
            a.bulletinTitle = v(p, "title").isEmpty() ? null : v(p, "title");
            a.bulletinContent = v(p, "content");
            return ok();
        });
        server.route("/user/quickSignUpInfo", a::quickSignUpInfo);
        server.route("/user/register", a::register);
        server.route("/user/login", a::login);
        server.route("/user/tokenLogin", a::tokenLogin);
        server.route("/user/sendSmsCode", a::sendSmsCode);
        server.route("/user/checkSmsCode", p -> a.smsOk(p) ? ok() : fail("验证码错误"));
        server.route("/user/telLogin", a::telLogin);
        server.route("/user/telReg", a::telReg);
        server.route("/user/checkRealName", a::checkRealName);
        server.route("/user/realName", a::realName);
        server.route("/user/bindTel", a::bindTel);
        server.route("/user/unbindTel", a::unbindTel);
        server.route("/user/resetPassword", a::resetPassword);
        server.route("/user/resetPasswordByTel", a::resetPasswordByTel);
        server.route("/index/agreement", p -> "用户协议\n\n注册或登录即表示同意本协议。");
        server.route("/index/bulletin", p -> a.bulletinTitle == null ? fail("暂无公告")
                : ok("title", a.bulletinTitle, "content", a.bulletinContent));
        server.route("/app/qqinfo", p -> v(p, "gameId").isEmpty() ? fail("缺少 gameId")
                : ok(a.customerService));
        server.route("/index/floatSetting", p -> v(p, "jh_app_id").isEmpty() ? fail("缺少 jh_app_id")
                : ok("float_widget", a.on("float_widget"), "account", true, "home_page", true, "gift", false,
                "activity", false, "new_game", false));
    }

    private String quickSignUpInfo(Map<String, String> p) {
        String name;
        do {
            name = "bn" + (100000 + random.nextInt(900000)) + ".s";
        } while (accounts.containsKey(name));
        return ok("user_name", name, "password", Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8));
    }

    private String register(Map<String, String> p) {
        String name = v(p, "user_name");
        if (!name.matches("\\w+(\\.s)?") || (name.endsWith(".s") && !"4".equals(p.get("reg_type")))) {
            return fail("用户名不合法");
        }
        if (find(name) != null) {
            return fail("用户名已存在");
        }
        if (v(p, "password").isEmpty()) {
            return fail("密码不能为空");
        }
        Account account = create(name, v(p, "password"));
        return ok("user_name", name, "uid", account.uid);
    }

    private String login(Map<String, String> p) {
        Account account = find(v(p, "user_name"));
        if (account == null || !account.password.equals(v(p, "password"))) {
            return fail("账号或密码错误");
        }
        return session(account);
    }

    private String tokenLogin(Map<String, String> p) {
        Account account = find(v(p, "user_name"));
        if (account == null || !account.name.equals(tokens.get(v(p, "access_token")))) {
            return fail("登录凭证无效");
        }
        return session(account);
    }

    /** smsreg and bind need a number no account has; every other purpose needs one an account has. */
    private String sendSmsCode(Map<String, String> p) {
        String tel = v(p, "tel");
        if (!tel.matches("1\\d{10}")) {
            return fail("手机号码有误");
        }
        boolean free = byTel(tel) == null;
        boolean wantFree = v(p, "purpose").equals("smsreg") || v(p, "purpose").equals("bind");
        if (free != wantFree) {
            return fail(free ? "该手机号未绑定账号" : "该手机号已被使用");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(tel, code);
        System.out.println("[UnionServer] SMS code for " + tel + " (" + v(p, "purpose") + "): " + code);
        return ok();
    }

    private String telLogin(Map<String, String> p) {
        Account account = byTel(v(p, "tel"));
        if (!smsOk(p)) {
            return fail("验证码错误");
        }
        return account == null ? fail("该手机号未注册") : session(account);
    }

    /** The new account is named after the number; its password is made here and sent back. */
    private String telReg(Map<String, String> p) {
        String tel = v(p, "tel");
        if (!smsOk(p)) {
            return fail("验证码错误");
        }
        if (byTel(tel) != null || find(tel) != null) {
            return fail("该手机号已注册");
        }
        String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
        Account account = create(tel, md5(password));
        account.tel = tel;
        return session(account, "password", password);
    }

    private String checkRealName(Map<String, String> p) {
        Account a = find(v(p, "user_name"));
        if (a == null) {
            return fail("账号不存在");
        }
        return ok("user_name", a.name, "name", a.realName, "id", a.idCard, "tel", a.tel, "isOpen", on("is_open"),
                "is_must_au", on("must_real_name") ? 1 : 0, "au5hour", on("au5hour") ? 1 : 0, "date", LocalDate.now().toString());
    }

    /** Allowed with the account's password or a code this server gave for it; answers a login. */
    private String realName(Map<String, String> p) {
        Account a = find(v(p, "user_name"));
        if (a == null || !(a.password.equals(v(p, "password")) || a.name.equals(codes.get(v(p, "code"))))) {
            return fail("账号验证失败");
        }
        if (v(p, "real_name").isEmpty() || !v(p, "id_card").matches("\\d{17}[\\dXx]")) {
            return fail("姓名或身份证号有误");
        }
        a.realName = v(p, "real_name");
        a.idCard = v(p, "id_card");
        return session(a);
    }

    private String bindTel(Map<String, String> p) {
        Account a = find(v(p, "user_name"));
        if (a == null || !a.name.equals(tokens.get(v(p, "access_token")))) {
            return fail("登录凭证无效");
        }
        if (!smsOk(p) || byTel(v(p, "tel")) != null) {
            return fail("验证码错误或手机号已被使用");
        }
        a.tel = v(p, "tel");
        return ok("user_name", a.name, "tel", a.tel);
    }

    private String unbindTel(Map<String, String> p) {
        Account a = byTel(v(p, "tel"));
        if (a == null || !a.name.equals(tokens.get(v(p, "access_token")))) {
            return fail("登录凭证无效");
        }
        if (!smsOk(p)) {
            return fail("验证码错误");
        }
        a.tel = "";
        return ok("user_name", a.name);
    }

    private String resetPassword(Map<String, String> p) {
        Account a = find(v(p, "user_name"));
        if (a == null || !a.password.equals(v(p, "password"))) {
            return fail("原密码错误");
        }
        return setPassword(a, v(p, "new_password"));
    }

    private String resetPasswordByTel(Map<String, String> p) {
        Account a = byTel(v(p, "tel"));
        if (a == null || !smsOk(p)) {
            return fail("验证码错误");
        }
        return setPassword(a, v(p, "new_password"));
    }

    private String setPassword(Account a, String password) {
        if (password.isEmpty()) {
            return fail("新密码不能为空");
        }
        a.password = password;
        return answer(1, "修改密码成功", "user_name", a.name);
    }

    /**
     * Ends a login: without a real name while login_real_name is on (as at night on the real
     * server) the answer is ret 5 with a code that lets /user/realName finish it; otherwise a new
     * token and authorize code. must_real_name only asks the app to show the form after login.
     */
    private String session(Account a, Object... extra) {
        String code = issue(codes, a.name);
        List<Object> content = new ArrayList<>(List.of("user_name", a.name, "code", code));
        content.addAll(Arrays.asList(extra));
        if (on("login_real_name") && a.realName.isEmpty()) {
            return answer(5, "需要实名认证后才能登录", content.toArray());
        }
        content.addAll(List.of("uid", a.uid, "access_token", issue(tokens, a.name), "authorize_code", code));
        return answer(1, "登录成功", content.toArray());
    }

    private Account create(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.uid = String.valueOf(100001 + accounts.size());
        accounts.put(name, account);
        return account;
    }

    /** By name, else by bound phone. */
    private Account find(String name) {
        Account account = accounts.get(name);
        return account != null || name.isEmpty() ? account : byTel(name);
    }

    private Account byTel(String tel) {
        for (Account account : accounts.values()) {
            if (account.tel.equals(tel)) {
                return account;
            }
        }
        return null;
    }

    private boolean smsOk(Map<String, String> p) {
        return !v(p, "code").isEmpty() && v(p, "code").equals(smsCodes.get(v(p, "tel")));
    }

    private boolean on(String key) {
        return "1".equals(config.get(key));
    }

    private static String issue(Map<String, String> issued, String name) {
        String value = UUID.randomUUID().toString().replace("-", "");
        issued.put(value, name);
        return value;
    }

    private static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String ok(Object... content) {
        return answer(1, "ok", content);
    }

    private static String ok(Map<String, String> content) {
        List<Object> list = new ArrayList<>();
        content.forEach((key, value) -> list.addAll(List.of(key, value)));
        return ok(list.toArray());
    }

    private static String fail(String msg) {
        return answer(0, msg);
    }

    /** {"ret":..,"msg":..,"content":{key:value,...}}; String values are quoted, others written as they are. */
    private static String answer(int ret, String msg, Object... content) {
        StringBuilder json = new StringBuilder("{\"ret\":" + ret + ",\"msg\":" + quote(msg) + ",\"content\":{");
        for (int i = 0; i < content.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(content[i].toString())).append(':')
                    .append(content[i + 1] instanceof String ? quote((String) content[i + 1]) : content[i + 1]);
        }
        return json.append("}}").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}

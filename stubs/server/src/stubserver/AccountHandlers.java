package stubserver;

import static stubserver.Store.str;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the app's backend: sign-in and the account (login, registration, passwords, profile, SMS codes, feedback). */
public class AccountHandlers {
    private static final String[] PROFILE = {"yhid", "yhm", "xm", "sfzhm", "xb", "csny", "sjhm", "dz", "gzmy", "sessionid", "userobjectid", "certification"};

    public static void register(Map<String, Handler> h) {
        h.put("A002", (head, b, u, s) -> {
            Map<String, Object> user = byName(s, str(b.get("yhm")));
            if (user == null || !str(user.get("mm")).equals(str(b.get("mm")))) throw new Fail("11", "登录失败，用户名或密码错误");
            return login(user, s);
        });
        h.put("A032", (head, b, u, s) -> {
            String id = str(b.get("userobjectid"));
            Map<String, Object> user = id.isEmpty() ? null : s.find("users", "userobjectid", id);
            if (user == null) throw new Fail("11", "登录失败，不存在的用户对象");
            return login(user, s);
        });
        h.put("A006", (head, b, u, s) -> {
            if (byName(s, str(b.get("sjhm"))) != null) throw new Fail("14", "用户已经存在。");
            return null;
        });
        h.put("A001", (head, b, u, s) -> {
            String phone = str(b.get("sjhm"));
            if (!str(b.get("dxyzm")).equals(str(s.sms(phone, "A001")))) throw new Fail("11", "短信验证码错误或超时");
            if (byName(s, phone) != null) throw new Fail("14", "用户已经存在。");
            String id = s.newId();
            Map<String, Object> user = new LinkedHashMap<>();
            String[][] fields = {{"yhid", id}, {"yhm", phone}, {"mm", str(b.get("mm"))}, {"xm", str(b.get("zsxm"))},
                    {"sfzhm", str(b.get("sfzh"))}, {"xb", str(b.get("xb"))}, {"csny", str(b.get("csny"))}, {"sjhm", phone},
                    {"dz", ""}, {"userobjectid", "u" + id}, {"mainhospitalobjectid", ""}, {"certification", "0"}, {"sessionid", ""}, {"gzmy", ""}};
            for (String[] f : fields) user.put(f[0], f[1]);
            s.add("users", user);
            return null;
        });
        h.put("T001", (head, b, u, s) -> sms(s, str(b.get("sjhm")), str(b.get("gndm"))));
        h.put("T003", (head, b, u, s) -> {
            if (!str(b.get("yzm")).equals(str(s.sms(str(b.get("sjhm")), null)))) throw new Fail("99", "验证码错误");
            return null;
        });
        h.put("T004", (head, b, u, s) -> {
            Map<String, Object> user = byName(s, str(b.get("username")));
            if (user == null) throw new Fail("12", "不存在这个用户");
            if (str(user.get("sjhm")).isEmpty()) throw new Fail("13", "这个用户未留手机联系电话");
            return sms(s, str(user.get("sjhm")), str(b.get("functioncode")));
        });
        h.put("T005", (head, b, u, s) -> {
            String code = s.sms(str(b.get("phone")), str(b.get("functioncode")));
            if (code == null) throw new Fail("11", "验证码或动态密码有效期已超时");
            if (!code.equals(str(b.get("smsauthcode")))) throw new Fail("12", "验证码或动态密码错误");
            return null;
        });
        h.put("A033", (head, b, u, s) -> {
            Map<String, Object> user = byName(s, str(b.get("username")));
            if (user == null) throw new Fail("11", "用户不存在");
            String code = s.sms(str(user.get("sjhm")), "2");
            if (code == null) throw new Fail("13", "验证码超时");
            if (!code.equals(str(b.get("smsauthcode")))) throw new Fail("12", "验证码错误");
            user.put("mm", str(b.get("password")));
            user.put("sessionid", "");
            return null;
        });
        h.put("A004", (head, b, u, s) -> {
            for (String k : new String[] {"xm", "sfzhm", "xb", "csny", "sjhm", "dz"}) need(u).put(k, str(b.get(k)));
            return null;
        });
        h.put("A030", (head, b, u, s) -> {
            String sfzhm = str(need(u).get("sfzhm")), xm = str(u.get("xm"));
            if (!str(b.get("yzm")).equals(str(s.sms(str(b.get("sjhm")), null)))) throw new Fail("11", "用户未通过短信认证");
            if (!sfzhm.isEmpty() && !sfzhm.equalsIgnoreCase(str(b.get("sfzhm"))) || !xm.isEmpty() && !xm.equals(str(b.get("xm"))))
                throw new Fail("13", "当前认证的不是用户本身，用户信息与认证信息不符");
            u.put("xm", str(b.get("xm")));
            u.put("sfzhm", str(b.get("sfzhm")));
            u.put("certification", "1");
            return null;
        });
        h.put("C006", (head, b, u, s) -> {
            if (!str(need(u).get("mm")).equals(str(b.get("oldpassword")))) throw new Fail("11", "密码错误");
            u.put("mm", str(b.get("newpassword")));
            u.put("sessionid", "");
            return null;
        });
        h.put("J001", (head, b, u, s) -> {
            s.add("feedback", new HashMap<>(b)).put("yhid", u == null ? "" : u.get("yhid"));
            return null;
        });
    }

    /** The user whose user name or phone is name, or null. */
    static Map<String, Object> byName(Store s, String name) {
        if (name.isEmpty()) return null;
        Map<String, Object> u = s.find("users", "yhm", name);
        return u != null ? u : s.find("users", "sjhm", name);
    }

    /** The caller, or the refusal "not logged in". */
    public static Map<String, Object> need(Map<String, Object> user) throws Fail {
        if (user == null) throw new Fail("05", "用户未登录，或登录超时。");
        return user;
    }

    static Map<String, Object> sms(Store s, String phone, String function) throws Fail {
        if (phone.isEmpty()) throw new Fail("11", "短信发送失败");
        s.sendSms(phone, function);
        Map<String, Object> r = new HashMap<>();
        r.put("phone", phone);
        return r;
    }

    /** A new session and device key for user; the reply body of a login or auto-login. */
    static Map<String, Object> login(Map<String, Object> user, Store s) {
        user.put("sessionid", s.random(16));
        user.put("gzmy", s.random(16));
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : PROFILE) r.put(k, str(user.get(k)));
        Map<String, Object> hosp = s.find("hospitals", "hospitalobjectid", str(user.get("mainhospitalobjectid")));
        r.put("mainhospitalobjectid", str(user.get("mainhospitalobjectid")));
        r.put("mainhospitalid", hosp == null ? "" : str(hosp.get("hospitalid")));
        r.put("mainjgdm", hosp == null ? "" : str(hosp.get("jgdm")));
        r.put("mainhospitalname", hosp == null ? "" : str(hosp.get("hospitalname")));
        r.put("bindcardflag", s.select("cards", "yhid", str(user.get("yhid"))).isEmpty() ? "0" : "1");
        return r;
    }
}

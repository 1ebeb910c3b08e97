package stubserver;

import static stubserver.AccountHandlers.need;
import static stubserver.Store.str;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: patient cards (rows of "cards": PatientCardInfo fields, yhid of the
 * bound user or "", balance ye), patient check by SMS, top-up orders ("orders") and their history.
 */
public class CardHandlers {

    public static void register(Map<String, Handler> h) {
        h.put("T002", (head, b, u, s) -> {
            need(u);
            List<Map<String, Object>> list = patient(s, b);
            if (list.isEmpty()) throw new Fail("12", "医院端没有找到该病人信息");
            AccountHandlers.sms(s, str(b.get("sjhm")), "T002");
            return list(list);
        });
        h.put("I006", (head, b, u, s) -> {
            need(u);
            return list(patient(s, b));
        });
        h.put("I001", (head, b, u, s) -> {
            Map<String, Object> card = account(s, "patientcardid", str(b.get("kh")), str(b.get("brlx")));
            if (card == null || !str(card.get("jgdm")).equals(str(b.get("jgdm")))) throw new Fail("14", "医院端绑定失败");
            if (!str(card.get("yhid")).isEmpty()) throw new Fail("30", "卡已经绑定过。");
            card.put("yhid", str(need(u).get("yhid")));
            card.put("patientcardstatus", "0");
            return null;
        });
        h.put("I002", (head, b, u, s) -> {
            need(u);
            Map<String, Object> card = account(s, "patientid", str(b.get("brid")), str(b.get("brlx")));
            if (card == null || !str(card.get("jgdm")).equals(str(b.get("jgdm")))) throw new Fail("13", "医院端暂不支持门诊或住院病人信息查询");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ye", str(card.get("ye")));
            return r;
        });
        h.put("I003", (head, b, u, s) -> {
            need(u);
            String type = str(b.get("paytype"));
            if (!type.equals("alipay") && !type.equals("unionpay")) throw new Fail("12", "不支持的支付方式");
            Map<String, Object> card = account(s, "patientid", str(b.get("brid")), str(b.get("brlx")));
            if (card == null || !str(card.get("patientcardid")).equals(str(b.get("kh")))) throw new Fail("15", "病人ID不存在");
            BigDecimal je;
            try {
                je = new BigDecimal(str(b.get("je")));
            } catch (NumberFormatException e) {
                throw new Fail("16", "充值金额异常");
            }
            if (je.signum() <= 0 || je.compareTo(new BigDecimal(5000)) > 0 || je.scale() > 2) throw new Fail("16", "充值金额异常");
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderid", s.newId());
            order.put("tn", s.random(12));
            for (String k : new String[] {"kh", "brid", "brlx", "paytype", "hospitalobjectid"}) order.put(k, str(b.get(k)));
            order.put("je", je.setScale(2).toPlainString());
            order.put("status", "0");
            order.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.add("orders", order);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderid", order.get("orderid"));
            if (type.equals("alipay")) r.put("alipaydata", "out_trade_no=\"" + order.get("orderid") + "\"&total_fee=\"" + order.get("je") + "\"");
            else r.put("tn", order.get("tn"));
            return r;
        });
        h.put("I004", (head, b, u, s) -> {
            need(u);
            String id = str(b.get(b.containsKey("orderId") ? "orderId" : "orderid"));
            Map<String, Object> order = s.find("orders", "orderid", id);
            if (order == null || (b.containsKey("paytype") && !str(order.get("paytype")).equals(str(b.get("paytype"))))) throw new Fail("13", "未找到对应的订单");
            if (!str(order.get("status")).equals("0")) throw new Fail("14", "订单已经完成或者已经被取消");
            String status = str(b.get("status"));
            order.put("status", status);
            if (status.equals("1")) {
                Map<String, Object> card = account(s, "patientid", str(order.get("brid")), str(order.get("brlx")));
                card.put("ye", new BigDecimal(str(card.get("ye"))).add(new BigDecimal(str(order.get("je")))).toPlainString());
            }
            return null;
        });
        h.put("I005", (head, b, u, s) -> {
            need(u);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : orders(s, b)) {
                if (str(o.get("status")).equals("0")) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("czje", o.get("je"));
                r.put("cssj", o.get("time"));
                r.put("sjczzt", o.get("status"));
                r.put("yhmc", str(o.get("paytype")).equals("alipay") ? "支付宝" : "");
                out.add(r);
            }
            return list(out);
        });
        h.put("I007", (head, b, u, s) -> {
            need(u);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : orders(s, b)) {
                if (!str(o.get("status")).equals("1")) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("jkje", o.get("je"));
                r.put("jkrq", o.get("time"));
                r.put("zffs", str(o.get("paytype")).equals("alipay") ? "支付宝充值" : "银联充值");
                out.add(r);
            }
            return list(out);
        });
    }

    /** The cards of the patient named in an I006/T002 body at the hospital (patientcardstatus "1": not yet bound). */
    static List<Map<String, Object>> patient(Store s, Map<String, Object> b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : s.select("cards", "jgdm", str(b.get("jgdm")))) {
            if (str(c.get("patientcardno")).equalsIgnoreCase(str(b.get("sfzh"))) && str(c.get("patientname")).equals(str(b.get("brxm")))
                    && str(c.get("patienttype")).equals(str(b.get("brlx")))) {
                Map<String, Object> r = new LinkedHashMap<>(c);
                r.remove("yhid");
                r.remove("ye");
                out.add(r);
            }
        }
        return out;
    }

    /** The account (card row) whose key holds value and whose patienttype is brlx, or null. */
    static Map<String, Object> account(Store s, String key, String value, String brlx) {
        for (Map<String, Object> c : s.select("cards", key, value)) if (str(c.get("patienttype")).equals(brlx)) return c;
        return null;
    }

    /** The orders of the account a body names by brid and brlx, newest first. */
    static List<Map<String, Object>> orders(Store s, Map<String, Object> b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : s.select("orders", "brid", str(b.get("brid")))) if (str(o.get("brlx")).equals(str(b.get("brlx")))) out.add(0, o);
        return out;
    }

    static Map<String, Object> list(List<Map<String, Object>> list) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("list", list);
        return r;
    }
}

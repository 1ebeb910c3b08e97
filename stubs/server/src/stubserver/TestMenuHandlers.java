package stubserver;

import static stubserver.AccountHandlers.need;
import static stubserver.Store.str;

import java.util.Map;

/**
 * Stand-in for the app's backend: the test menu's card calls on the "cards" rows (PatientCardInfo fields,
 * yhid of the bound user or ""): all the user's bound cards I020, unbind one account I009.
 */
public class TestMenuHandlers {

    public static void register(Map<String, Handler> h) {
        h.put("I020", (head, b, u, s) -> EvaluationHandlers.list(s.select("cards", "yhid", str(need(u).get("yhid")))));
        h.put("I009", (head, b, u, s) -> {
            String yhid = str(need(u).get("yhid"));
            for (Map<String, Object> c : s.select("cards", "patientid", str(b.get("brid"))))
                if (yhid.equals(str(c.get("yhid"))) && str(c.get("jgdm")).equals(str(b.get("jgdm")))
                        && str(c.get("patientcardno")).equals(str(b.get("kh"))) && str(c.get("patienttype")).equals(str(b.get("brlx")))) {
                    c.put("yhid", "");
                    return null;
                }
            throw new Fail("11", "绑定卡中未找到相关的卡");
        });
    }
}

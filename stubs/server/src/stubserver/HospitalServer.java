package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend. POST <base>/wzzhjk/mobile/service takes the JSON envelope
 * {"head":{trcode,...},"body":{...}} and answers {"head":{trcode,trdate,trtime,retcode,succflag,retmsg},"body":{...}};
 * any other GET path serves a file from stubs/server/files. Records start from stubs/server/data.json.
 */
public class HospitalServer {
    static final String SERVICE = "/wzzhjk/mobile/service";
    static final Path DATA = Paths.get("stubs/server/data.json"), FILES = Paths.get("stubs/server/files").toAbsolutePath().normalize();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, Handler> HANDLERS = new HashMap<>();
    static {
        AccountHandlers.register(HANDLERS);
        ReportHandlers.register(HANDLERS);
        HospitalHandlers.register(HANDLERS);
        AdvancedHandlers.register(HANDLERS);
        MaternalHandlers.register(HANDLERS);
        BookingHandlers.register(HANDLERS);
        BloodHandlers.register(HANDLERS);
        CardHandlers.register(HANDLERS);
        BirthHandlers.register(HANDLERS);
        EvaluationHandlers.register(HANDLERS);
        TestMenuHandlers.register(HANDLERS);
    }
    private static HttpServer server;
    private static Store store;

    /** Starts the server on loopback (port 0: a free one) with daemon threads; returns the bound port. */
    public static synchronized int start(int port) throws Exception {
        if (server == null) {
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", x -> {
                try {
                    if (SERVICE.equals(x.getRequestURI().getPath())) service(x);
                    else file(x);
                } finally {
                    x.close();
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            Thread t = new Thread(s::start); // the dispatcher thread takes the daemon flag of its creator
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        }
        return server.getAddress().getPort();
    }

    /** Reloads the records from data.json, dropping all changes, sessions and SMS codes. */
    public static synchronized void reset() throws IOException {
        store = new Store(DATA);
    }

    public static Store store() {
        return store;
    }

    /** The last SMS code issued for this phone (any function), or null; tests read it instead of a text. */
    public static String lastSms(String phone) {
        return store.sms(phone, null);
    }

    @SuppressWarnings("unchecked")
    static void service(HttpExchange x) throws IOException {
        Map<String, Object> head = new HashMap<>(), out = new HashMap<>();
        String code = "00", msg = "成功";
        try {
            Map<String, Object> env = GSON.fromJson(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
            if (env == null || !(env.get("head") instanceof Map)) throw new Fail("01", "请求报文参数错误，参数为空等。");
            head = (Map<String, Object>) env.get("head");
            Map<String, Object> body = env.get("body") instanceof Map ? (Map<String, Object>) env.get("body") : new HashMap<>();
            Handler h = HANDLERS.get(Store.str(head.get("trcode")));
            if (h == null) throw new Fail("02", "未知的协议类型。");
            Store st = store;
            synchronized (st) {
                Map<String, Object> r = h.handle(head, body, st.user(x.getRequestHeaders().getFirst("sessionid"), body), st);
                out = (Map<String, Object>) clean(r == null ? out : r);
            }
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (com.google.gson.JsonParseException e) {
            code = "01";
            msg = "请求报文参数错误，参数为空等。";
        } catch (Exception e) {
            e.printStackTrace();
            code = "99";
            msg = "其它错误或系统错误。";
        }
        Date now = new Date();
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("trcode", Store.str(head.get("trcode")));
        h.put("trdate", new SimpleDateFormat("yyyyMMdd").format(now));
        h.put("trtime", new SimpleDateFormat("HH:mm:ss").format(now));
        h.put("retcode", code);
        h.put("succflag", "00".equals(code) ? "0" : "1");
        h.put("retmsg", msg);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("head", h);
        reply.put("body", "00".equals(code) ? out : new HashMap<>());
        System.out.println(h.get("trcode") + " -> " + code + " " + msg);
        send(x, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Reply values as the app reads them: maps and lists kept, every scalar a string, never null. */
    static Object clean(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> m.put(String.valueOf(k), clean(v)));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<?>) o) l.add(clean(e));
            return l;
        }
        return Store.str(o);
    }

    static void file(HttpExchange x) throws IOException {
        Path p = FILES.resolve(x.getRequestURI().getPath().substring(1)).normalize();
        if (!p.startsWith(FILES) || !Files.isRegularFile(p)) {
            x.sendResponseHeaders(404, -1);
            return;
        }
        String name = p.getFileName().toString(), type = URLConnection.guessContentTypeFromName(name);
        if (name.endsWith(".jsp") || name.endsWith(".html")) type = "text/html; charset=utf-8";
        byte[] data = Files.readAllBytes(p);
        if (name.endsWith(".xml")) { // a template: {server} is this server's address, {field} a field of the data section named as the file
            String t = new String(data, StandardCharsets.UTF_8).replace("{server}", "http://" + x.getRequestHeaders().getFirst("Host") + "/");
            for (Map<String, Object> row : store.table(name.substring(0, name.length() - 4)))
                for (Map.Entry<String, Object> f : row.entrySet()) t = t.replace("{" + f.getKey() + "}", Store.str(f.getValue()));
            data = t.getBytes(StandardCharsets.UTF_8);
        }
        send(x, type == null ? "application/octet-stream" : type, data);
    }

    static void send(HttpExchange x, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, data.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(data);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Hospital server stand-in at http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }
}

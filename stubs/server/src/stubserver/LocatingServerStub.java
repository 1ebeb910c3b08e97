/*
 * Stand-in for the indoor-locating server that the SDK's LocatingServer talks to
 * (http://<addr>/wifilocationV2/?...). It reads requests as MapUtils encodes them (the query in
 * URL-safe Base64; after the 8-byte header, each body byte XORed with 0x5A + its index), checks
 * their length and XOR checksum, and answers DownloadData, CheckVersion, LocatingBuilding, Locating,
 * LocatingLog and LocatingBuildings from the buildings' fingerprint points in
 * stubs/server/locating.json (x, y in micro-degrees, RSSI per MAC).
 * Replies: int status, int (bytes after it - 4), then the body that LocatingServer decodes.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocatingServerStub {
    static class Point { int x, y, z; Map<String, Integer> wifi; }
    static class Building { String bid; int version, algorithm; List<Point> points; }
    static class Data { List<Building> buildings; }

    static Data data;
    /** LocatingLog uploads received, per building. */
    public static final Map<String, List<byte[]>> logs = new ConcurrentHashMap<>();

    public static int start(int port) throws IOException {
        try (FileReader r = new FileReader(System.getProperty("locating.data", "stubs/server/locating.json"))) {
            data = new Gson().fromJson(r, Data.class);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wifilocationV2/", LocatingServerStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("locating server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8090));
    }

    static void handle(HttpExchange ex) throws IOException {
        byte[] reply = new byte[0];
        int status = 400;
        try {
            String query = new String(Base64.getUrlDecoder().decode(ex.getRequestURI().getRawQuery()));
            byte[] req = ex.getRequestBody().readAllBytes();
            for (int i = 8; i < req.length; i++) req[i] ^= (byte) (0x5A + i);
            byte check = 0;
            for (byte b : req) check ^= b;
            if (req.length > 8 && check == 0 && ByteBuffer.wrap(req).getShort(6) == req.length - 8) {
                reply = answer(ByteBuffer.wrap(req), param(query, "poi"));
                status = reply == null ? 400 : 200;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (reply == null) reply = new byte[0];
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    static byte[] answer(ByteBuffer b, String poi) {
        int type = b.getShort();
        b.getInt();
        b.getShort();
        ByteBuffer out = ByteBuffer.allocate(1 << 20);
        if (type == 0) { // DownloadData: the fingerprint blobs of the MACs asked for
            str(b);
            Building bd = building(str(b));
            b.getInt();
            b.position(b.position() + 6);
            int n = b.getInt(), count = 0;
            out.putInt(bd == null ? 0 : bd.version).putInt(0);
            for (int i = 0; i < n; i++) {
                String mac = mac(b);
                b.get();
                byte[] blob = bd == null ? null : blob(bd, mac);
                if (blob == null) continue;
                byte[] name = (mac.replace(":", "") + ".zip").getBytes(), zip = zip(blob);
                out.putInt(name.length).put(name).putInt(zip.length).put(zip);
                count++;
            }
            out.putInt(4, count);
        } else if (type == 1) { // CheckVersion: version and MAC list of the building
            str(b);
            Building bd = building(str(b));
            out.put((byte) (bd == null ? 0 : 1));
            if (bd != null) {
                List<String> macs = macs(bd);
                out.put((byte) bd.bid.length()).put(bd.bid.getBytes()).putInt(bd.version).put((byte) bd.algorithm);
                out.putInt(macs.size()).putInt(macs.size() * 7);
                for (String mac : macs) out.put(macBytes(mac)).put((byte) 0);
            }
        } else if (type == 2 || type == 5) { // LocatingBuilding(s): buildings ranked by scanned MACs held
            b.position(b.position() + 4);
            str(b);
            str(b);
            b.position(b.position() + 14);
            Map<String, Integer> scan = scan(b);
            List<Object[]> ranked = new ArrayList<>();
            for (Building bd : data.buildings) {
                int matched = 0, level = 0;
                for (Map.Entry<String, Integer> e : scan.entrySet()) {
                    if (macs(bd).contains(e.getKey())) { matched++; level += e.getValue(); }
                }
                if (matched > 0) ranked.add(new Object[]{bd.bid, matched, level / matched});
            }
            ranked.sort((x, y) -> (Integer) y[1] - (Integer) x[1]);
            out.put((byte) ranked.size());
            for (Object[] r : ranked) {
                out.put((byte) ((String) r[0]).length()).put(((String) r[0]).getBytes());
                if (type == 5) out.putShort(((Integer) r[1]).shortValue()).put((byte) ((Integer) r[1] * 100 / scan.size())).put(((Integer) r[2]).byteValue());
            }
        } else if (type == 3) { // Locating: nearest fingerprint points, or -2 "not in this building"
            Building bd = building(str(b));
            Map<String, Integer> scan = scan(b);
            if (bd == null) return reply(-2, out);
            scan.keySet().retainAll(macs(bd));
            if (scan.isEmpty()) return reply(-2, out);
            List<double[]> ranked = new ArrayList<>();
            for (Point p : bd.points) {
                double sum = 0;
                for (Map.Entry<String, Integer> e : scan.entrySet()) {
                    sum += Math.pow(e.getValue() - p.wifi.getOrDefault(e.getKey(), -100), 2);
                }
                ranked.add(new double[]{p.x / 1e6, p.y / 1e6, p.z, Math.sqrt(sum / scan.size())});
            }
            ranked.sort((x, y) -> Double.compare(x[3], y[3]));
            out.put((byte) Math.min(5, ranked.size()));
            for (double[] r : ranked.subList(0, Math.min(5, ranked.size()))) {
                out.putDouble(r[0]).putDouble(r[1]).putShort((short) r[2]).putFloat((float) r[3]);
            }
        } else if (type == 4) { // LocatingLog: keeps the upload
            str(b);
            byte[] log = new byte[b.getInt()];
            b.get(log);
            List<byte[]> list = logs.computeIfAbsent(poi, k -> new CopyOnWriteArrayList<>());
            list.add(log);
            out.putInt(list.size());
        } else {
            return null;
        }
        return reply(0, out);
    }

    static byte[] reply(int status, ByteBuffer body) {
        ByteBuffer r = ByteBuffer.allocate(8 + body.position());
        r.putInt(status).putInt(body.position() - 4).put(body.array(), 0, body.position());
        return r.array();
    }

    static Building building(String bid) {
        for (Building bd : data.buildings) if (bd.bid.equals(bid)) return bd;
        return null;
    }

    static List<String> macs(Building bd) {
        List<String> macs = new ArrayList<>();
        for (Point p : bd.points) for (String mac : p.wifi.keySet()) if (!macs.contains(mac)) macs.add(mac);
        return macs;
    }

    /** int x, int y, byte floors; per floor byte floor, int count, count * (short dx, short dy, byte rssi). */
    static byte[] blob(Building bd, String mac) {
        TreeMap<Integer, List<Point>> floors = new TreeMap<>();
        for (Point p : bd.points) if (p.wifi.containsKey(mac)) floors.computeIfAbsent(p.z, k -> new ArrayList<>()).add(p);
        if (floors.isEmpty()) return null;
        Point base = floors.firstEntry().getValue().get(0);
        ByteBuffer b = ByteBuffer.allocate(9 + bd.points.size() * 10);
        b.putInt(base.x).putInt(base.y).put((byte) floors.size());
        for (Map.Entry<Integer, List<Point>> f : floors.entrySet()) {
            b.put(f.getKey().byteValue()).putInt(f.getValue().size());
            for (Point p : f.getValue()) {
                b.putShort((short) (base.x - p.x)).putShort((short) (base.y - p.y)).put(p.wifi.get(mac).byteValue());
            }
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    /** byte count, count * (6-byte MAC, byte level, byte 0) */
    static Map<String, Integer> scan(ByteBuffer b) {
        Map<String, Integer> scan = new HashMap<>();
        for (int i = 0, n = b.get() & 0xff; i < n; i++) {
            String mac = mac(b);
            scan.put(mac, (int) b.get());
            b.get();
        }
        return scan;
    }

    static String str(ByteBuffer b) {
        byte[] s = new byte[b.get() & 0xff];
        b.get(s);
        return new String(s);
    }

    static String mac(ByteBuffer b) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) s.append(String.format(i == 0 ? "%02x" : ":%02x", b.get()));
        return s.toString();
    }

    static byte[] macBytes(String mac) {
        return Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(Long.parseLong(mac.replace(":", ""), 16)).array(), 2, 8);
    }

    static String param(String query, String name) {
        for (String kv : query.split("&")) if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        return "";
    }

    static byte[] zip(byte[] value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bos);
            out.putNextEntry(new ZipEntry("X"));
            out.write(value);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

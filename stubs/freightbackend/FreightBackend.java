// Stands in for the freight platform's backend: a small in-memory HTTP server seeded from seed.json.
package freightbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FreightBackend {
    private static final Charset U8 = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;
    // order/modify 可改的字段
    private static final String[] MODIFY = {"weight", "stAmount", "price", "stpc", "stcc", "stcsc", "stAddress", "stProvince",
            "stCity", "stArea", "stTime", "destTime", "destpc", "destcc", "destcsc", "destAddress", "destProvince",
            "destCity", "destArea", "startLon", "startLat", "endLon", "endLat"};

    private final HttpServer server;
    private final JsonObject seed, user, company, info;
    private final List<JsonObject> deliverers, waybills, messages, lines, history;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1000;

    /** Thrown for a failed reply: code and msg go into the envelope. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private FreightBackend(int port) throws IOException {
        try (InputStream in = FreightBackend.class.getResourceAsStream("/freightbackend/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, U8)).getAsJsonObject();
        }
        user = seed.getAsJsonObject("user");
        company = seed.getAsJsonObject("company");
        info = seed.getAsJsonObject("info");
        deliverers = rows("deliverers");
        messages = rows("messages");
        lines = rows("lines");
        history = rows("history");
        waybills = new ArrayList<>();
        // 每条运单 = 模板 + 种子里写出的字段
        for (JsonObject w : rows("waybills")) {
            JsonObject full = seed.getAsJsonObject("waybillTemplate").deepCopy();
            for (Map.Entry<String, JsonElement> e : w.entrySet()) full.add(e.getKey(), e.getValue());
            waybills.add(full);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static FreightBackend start(int port) {
        try {
            return new FreightBackend(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        FreightBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("freight backend on http://127.0.0.1:" + b.port());
    }

    private List<JsonObject> rows(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject env = new JsonObject();
        try {
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            readForm(ex, f, parts);
            String p = ex.getRequestURI().getPath();
            JsonElement data;
            if (p.equals("/region.json")) data = seed.get("regions");
            else if (p.startsWith("/company/")) data = route(p.substring(9), f, parts, ex);
            else throw new Fail(404, "接口不存在");
            if (data == null) return;
            env.addProperty("code", 200);
            env.addProperty("msg", "success");
            env.add("data", data);
        } catch (Fail e) {
            env.addProperty("code", e.code);
            env.addProperty("msg", e.getMessage());
            env.add("data", null);
        } catch (RuntimeException e) {
            env.addProperty("code", 500);
            env.addProperty("msg", String.valueOf(e));
            env.add("data", null);
        }
        send(ex, "application/json; charset=utf-8", env.toString().getBytes(U8));
    }

    private JsonElement route(String a, Map<String, String> f, Map<String, byte[]> parts, HttpExchange ex) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/company/";
        if (a.equals("login/loginPwd/")) {
            if (!user.get("phone").getAsString().equals(f.get("phone"))
                    || !user.get("password").getAsString().equals(f.get("password"))) throw fail("手机号或密码错误");
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.add(t);
            return loginData(t);
        }
        if (a.equals("version/apk")) {
            send(ex, "application/vnd.android.package-archive",
                    ("APK " + seed.getAsJsonObject("version").get("versionName").getAsString()).getBytes(U8));
            return null;
        }
        // 上传的图片不带 token 也可取（图片加载不加头）
        if (a.startsWith("files/")) {
            byte[] b = files.get(a.substring(6));
            if (b == null) throw new Fail(404, "文件不存在");
            String ct = URLConnection.guessContentTypeFromName(a);
            send(ex, ct == null ? "application/octet-stream" : ct, b);
            return null;
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null || !tokens.contains(token)) throw new Fail(401, "请先登录");
        String id = f.getOrDefault("id", "");
        switch (a) {
            case "user/info":
                return loginData(token);
            case "company/info":
                return info;
            case "company/modifyInfo":
                for (String k : info.keySet()) if (f.containsKey(k)) info.addProperty(k, f.get(k));
                return str("修改成功");
            case "deliverer/list":
                return page(filter(deliverers, d -> eq(f, "category", s(d, "category"))), f);
            case "deliverer/add":
            case "deliverer/update": {
                if (f.getOrDefault("name", "").isEmpty() || f.getOrDefault("phone", "").isEmpty()) throw fail("内容不能为空");
                JsonObject d;
                if (a.endsWith("add")) {
                    d = new JsonObject();
                    d.addProperty("id", String.valueOf(nextId++));
                    deliverers.add(0, d);
                } else d = find(deliverers, id, "联系人不存在");
                for (String k : new String[]{"category", "name", "phone", "idNo", "isDefault"})
                    d.addProperty(k, f.getOrDefault(k, ""));
                if ("1".equals(s(d, "isDefault"))) setDefault(d);
                return str(s(d, "id"));
            }
            case "deliverer/del":
                deliverers.remove(find(deliverers, id, "联系人不存在"));
                return str(id);
            case "deliverer/setDefault":
                setDefault(find(deliverers, id, "联系人不存在"));
                return str(id);
            case "deliverer/getDefault": {
                // 每个默认联系人以 JSON 文本给出
                JsonArray r = new JsonArray();
                for (String c : new String[]{"0", "1"})
                    for (JsonObject d : deliverers)
                        if (c.equals(s(d, "category")) && "1".equals(s(d, "isDefault"))) r.add(d.toString());
                return r;
            }
            case "order/list":
                return page(filter(waybills, w -> eq(f, "state", s(w, "state")) && eq(f, "payState", s(w, "payState"))
                        && eq(f, "type", s(w, "type")) && has(f, "driverName", s(w.getAsJsonObject("driver"), "name"))
                        && has(f, "phone", s(w.getAsJsonObject("driver"), "mobile"))
                        && has(f, "truckCode", s(w.getAsJsonObject("truck"), "code"))), f);
            case "order/del":
                waybills.remove(find(waybills, id, "运单不存在"));
                return str(id);
            case "order/submitVerify":
                return move(id, "运单状态不可提交审核", "12", "11", "13");
            case "order/revoke":
                return move(f.get("wbArr"), "运单状态不可撤销", "11", "4");
            case "order/closeOrder":
                return move(id, "当前状态不可关闭", "9", "0");
            case "order/batchRG": {
                JsonPrimitive r = move(f.get("ids"), "运单状态不可确认收货", "4", "3");
                for (JsonObject w : finds(f.get("ids"))) w.addProperty("rgTime", now());
                return r;
            }
            case "order/batchPrePay": {
                double price = 0;
                for (JsonObject w : finds(f.get("wbArr"))) price += w.get("price").getAsDouble();
                JsonObject r = new JsonObject();
                r.addProperty("price", round(price));
                r.addProperty("money", gross(price));
                r.addProperty("balance", company.get("balance").getAsDouble());
                return r;
            }
            case "order/pay":
            case "order/payDirect": {
                List<JsonObject> ws = finds(f.get("wbArr"));
                checkPwd(f);
                String name = f.getOrDefault("name", "");
                double price = 0;
                for (JsonObject w : ws) {
                    checkPayee(name.isEmpty() ? s(w.getAsJsonObject("payee"), "name") : name);
                    if (!"4".equals(s(w, "state"))) throw fail("运单状态不可支付");
                    price += w.get("price").getAsDouble();
                }
                charge(gross(price));
                for (JsonObject w : ws) {
                    w.addProperty("state", a.endsWith("Direct") ? "6" : "5");
                    w.addProperty("noPay", 0.0);
                    w.addProperty("payTime", now());
                    setPayee(w, f);
                }
                return str(f.get("wbArr"));
            }
            case "order/sectionPay": {
                JsonObject w = find(waybills, f.getOrDefault("wbId", ""), "运单不存在");
                checkPwd(f);
                String name = f.getOrDefault("name", "");
                checkPayee(name.isEmpty() ? s(w.getAsJsonObject("payee"), "name") : name);
                double m;
                try {
                    m = round(Double.parseDouble(f.getOrDefault("money", "").trim()));
                } catch (NumberFormatException e) {
                    throw fail("请输入正确的金额");
                }
                double noPay = w.get("noPay").getAsDouble();
                if (m <= 0) throw fail("请输入正确的金额");
                if (m > noPay) throw fail("支付金额不能大于待付款");
                charge(m);
                JsonObject flow = new JsonObject();
                flow.addProperty("money", m);
                flow.addProperty("createTime", now());
                w.getAsJsonArray("wbFlowList").add(flow);
                w.addProperty("noPay", round(noPay - m));
                setPayee(w, f);
                return str(s(w, "id"));
            }
            case "order/modify": {
                JsonObject w = find(waybills, id, "运单不存在");
                for (String k : MODIFY) {
                    if (!f.containsKey(k)) continue;
                    if (k.equals("price")) {
                        try {
                            w.addProperty(k, Double.parseDouble(f.get(k)));
                        } catch (NumberFormatException e) {
                            throw fail("运费格式不正确");
                        }
                    } else w.addProperty(k, f.get(k));
                }
                if ("13".equals(s(w, "state"))) w.addProperty("state", "11");
                w.addProperty("updateTime", now());
                return str(id);
            }
            case "order/modifyReceiptUrl": {
                JsonObject w = find(waybills, id, "运单不存在");
                String url = f.getOrDefault("url", ""), old = s(w, "receiptUrl");
                if (url.isEmpty()) throw fail("回单地址不能为空");
                w.addProperty("receiptUrl", old.isEmpty() ? url : old + ";" + url);
                return str(s(w, "receiptUrl"));
            }
            case "qcc/info":
                return seed.get("blocked");
            case "upload/img": {
                byte[] b = parts.get("file");
                if (b == null) throw fail("请选择文件");
                String name = (files.size() + 1) + "_" + f.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(name, b);
                return str(base + "files/" + name);
            }
            case "noticeMessage/getList": {
                List<JsonObject> l = filter(messages, m -> eq(f, "type", s(m, "type")));
                l.sort((x, y) -> Long.compare(Long.parseLong(s(y, "createTime")), Long.parseLong(s(x, "createTime"))));
                return page(l, f);
            }
            case "noticeMessage/isRead": {
                Set<String> ids = new HashSet<>(Arrays.asList(f.getOrDefault("ids", "").split(",")));
                int n = 0;
                for (JsonObject m : messages)
                    if (ids.contains(s(m, "id")) && !"1".equals(s(m, "isRead"))) {
                        m.addProperty("isRead", "1");
                        n++;
                    }
                return str(String.valueOf(n));
            }
            case "line/getList":
                return page(lines, f);
            case "line/del":
                lines.remove(find(lines, id, "线路不存在"));
                return str(id);
            case "line/historyAddr":
                return page(history, f);
            case "loc/loc":
                return loc(f.getOrDefault("address", ""));
            case "version": {
                JsonObject v = seed.getAsJsonObject("version").deepCopy();
                v.addProperty("url", base + "version/apk");
                return v;
            }
        }
        if (a.startsWith("order/detail/")) return find(waybills, a.substring(13), "运单不存在");
        throw new Fail(404, "接口不存在");
    }

    private JsonObject loginData(String token) {
        JsonObject r = new JsonObject(), c = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("name", s(user, "name"));
        r.addProperty("phone", s(user, "phone"));
        c.addProperty("name", s(company, "name"));
        c.add("rate", company.get("rate"));
        c.addProperty("isDirect", s(company, "isDirect"));
        r.add("company", c);
        return r;
    }

    // 同类只留一个默认
    private void setDefault(JsonObject d) {
        for (JsonObject o : deliverers)
            if (s(o, "category").equals(s(d, "category"))) o.addProperty("isDefault", o == d ? "1" : "0");
    }

    /** Moves every listed waybill from one of the states in from to state to; all or nothing. */
    private JsonPrimitive move(String ids, String msg, String to, String... from) {
        List<JsonObject> ws = finds(ids);
        for (JsonObject w : ws) if (!Arrays.asList(from).contains(s(w, "state"))) throw fail(msg);
        for (JsonObject w : ws) {
            w.addProperty("state", to);
            w.addProperty("updateTime", now());
        }
        return str(ids);
    }

    private List<JsonObject> finds(String ids) {
        List<JsonObject> r = new ArrayList<>();
        for (String i : (ids == null ? "" : ids).split(","))
            if (!i.trim().isEmpty()) r.add(find(waybills, i.trim(), "运单不存在"));
        if (r.isEmpty()) throw fail("请选择运单");
        return r;
    }

    private void checkPwd(Map<String, String> f) {
        if (!s(user, "payPwd").equals(f.get("pwd"))) throw fail("交易密码错误");
    }

    private void checkPayee(String name) {
        for (JsonElement b : seed.getAsJsonArray("blocked"))
            if (b.getAsString().equals(name)) throw fail("该收款人不允许进行支付");
    }

    private void charge(double money) {
        double bal = company.get("balance").getAsDouble();
        if (bal < money) throw fail("余额不足");
        company.addProperty("balance", round(bal - money));
    }

    private void setPayee(JsonObject w, Map<String, String> f) {
        if (f.getOrDefault("name", "").isEmpty()) return;
        JsonObject p = new JsonObject();
        p.addProperty("name", f.get("name"));
        p.addProperty("phone", f.getOrDefault("mobile", ""));
        p.addProperty("idNo", f.getOrDefault("idNo", ""));
        w.add("payee", p);
    }

    // 含税金额 = 运费 / (1 - 费率%)
    private double gross(double price) {
        return round(price / (1 - company.get("rate").getAsDouble() / 100));
    }

    // 已知城市取表中坐标，否则由地址文字算出固定值
    private JsonArray loc(String address) {
        if (address.isEmpty()) throw fail("地址不能为空");
        JsonArray r = new JsonArray();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cities").entrySet())
            if (address.contains(e.getKey())) return e.getValue().getAsJsonArray();
        long h = address.hashCode() & 0x7fffffffL;
        r.add(String.format("%.6f", 75 + (h % 60000) / 1000.0));
        r.add(String.format("%.6f", 20 + (h / 60000 % 30000) / 1000.0));
        return r;
    }

    private static JsonObject page(List<JsonObject> l, Map<String, String> f) {
        int size = num(f, "pageSize", 10), cur = num(f, "curPage", 1);
        JsonObject r = new JsonObject();
        JsonArray c = new JsonArray();
        for (int i = Math.max(0, (cur - 1) * size); i < Math.min(l.size(), cur * size); i++) c.add(l.get(i));
        r.addProperty("len", (l.size() + size - 1) / size);
        r.add("content", c);
        return r;
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (p.test(o)) r.add(o);
        return r;
    }

    private static JsonObject find(List<JsonObject> l, String id, String msg) {
        for (JsonObject o : l) if (s(o, "id").equals(id)) return o;
        throw fail(msg);
    }

    // 空条件不过滤
    private static boolean eq(Map<String, String> f, String k, String v) {
        String q = f.get(k);
        return q == null || q.isEmpty() || q.equals(v);
    }

    private static boolean has(Map<String, String> f, String k, String v) {
        String q = f.get(k);
        return q == null || q.isEmpty() || v.contains(q);
    }

    private static int num(Map<String, String> f, String k, int def) {
        try {
            return Math.max(1, Integer.parseInt(f.get(k)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonPrimitive str(String v) {
        return new JsonPrimitive(v == null ? "" : v);
    }

    private static Fail fail(String msg) {
        return new Fail(500, msg);
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** Query string plus a form-urlencoded or multipart body; file parts go to parts, their names to f. */
    private static void readForm(HttpExchange ex, Map<String, String> f, Map<String, byte[]> parts) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String q = ex.getRequestURI().getRawQuery(), ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (q != null) urlForm(q, f);
        if (ct == null || !ct.startsWith("multipart/form-data")) {
            urlForm(new String(buf.toByteArray(), U8), f);
            return;
        }
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(buf.toByteArray(), L1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            if (file != null) parts.put(name, val.getBytes(L1));
            f.put(name, new String((file != null ? file : val).getBytes(L1), U8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void urlForm(String s, Map<String, String> f) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }
}

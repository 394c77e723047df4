/*
 * Stand-in for the app's backend, which cannot be had here: the m*.do API of ServiceFactory's Retrofit services
 * and OKHttpUtil's form POSTs, and ServiceFactoryDistribution's API. Test code only; in-memory state seeded from
 * stubs/server/seed.json. Every *.do path takes GET with a query string, form POST and multipart POST alike.
 * Answers {code:1000, message, data}, refusals code 2000. Order status: 0 cancelled, 1 to pay, 2 paid/to use,
 * 3 to review, 4 reviewed. The pay calls answer, but only markPaid(orderId) makes an order paid.
 *
 * mOrder_saveOrder.do takes the form fields userId, productId, tickets = JSON array string
 * [{"ticketId":"t11","count":2}], babies = JSON array string of the user's baby ids (school-ticket product,
 * productClass 2: one ticket per baby), optional usePoint. The server prices it and answers the order as
 * mOrder_getOrder.do does: {orderId, orderPrice, orderStatus:1, ticketsCount, ..., product:{sid, productTitle, changePoint}}.
 */
package com.ixrovio.kidgame.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final Random RND = new Random();
    private static String base;
    private static int seq = 3000;
    /** All tables (arrays of objects) and the version, as read from the seed and changed since. */
    private static JsonObject db;
    private static final Map<String, LinkedList<String>> history = new HashMap<>(), collects = new HashMap<>();
    private static final Map<String, String> pushTokens = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    /** Test-only: the path whose next call is refused (see refuseNext) and the status it answers with. */
    private static String refusedPath;
    private static int refusedStatus;

    private StubServer() {
    }

    /** Starts the server once per JVM on a free port of 127.0.0.1 and returns "http://127.0.0.1:P". */
    public static synchronized String start() {
        if (base == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                base = "http://127.0.0.1:" + server.getAddress().getPort();
                load();
                server.createContext("/", StubServer::handle);
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("kidgame.service.url", base + "/service/");
            System.setProperty("kidgame.distribution.url", base + "/distribution/");
            System.setProperty("kidgame.okhttp.url", base + "/service");
        }
        return base;
    }

    /** Test-only billing: marks a to-pay order paid, deducting the points its pay call asked to use. */
    public static synchronized void markPaid(String orderId) {
        JsonObject o = get("orders", "orderId", orderId);
        if (o == null || n(o, "orderStatus") != 1) {
            throw new IllegalStateException("order not payable: " + orderId);
        }
        String userId = s(o, "userId");
        JsonObject p = get("products", "sid", s(o, "productId"));
        int use = Math.min(Math.min(n(o, "usePoint"), points(userId)), n(p, "changePoint"));
        if (use > 0) {
            addPoints(userId, -use, 3, "订单抵扣乐豆");
        }
        o.addProperty("usePoint", use);
        o.addProperty("orderStatus", 2);
        o.addProperty("updateDate", now());
        o.addProperty("exchangeCode", "KGX-" + orderId + "-" + (1000 + RND.nextInt(9000)));
        p.addProperty("count", n(p, "count") + n(o, "ticketsCount"));
    }

    /** Test-only: the next call of the service path (e.g. "mAlbum_add.do") fails: status 200 with code 2000, or a server error such as 500. */
    public static synchronized void refuseNext(String path, int status) {
        refusedPath = "/service/" + path;
        refusedStatus = status;
    }

    /** The user's points balance. */
    public static synchronized int points(String userId) {
        return n(get("users", "userId", userId), "points");
    }

    /** The push token last bound to the user (mPush_bundleChannelId.do), or null. */
    public static synchronized String pushToken(String userId) {
        return pushTokens.get(userId);
    }

    /** The exchange code a paid order's QR code carries, or "" if it has none. */
    public static synchronized String exchangeCode(String orderId) {
        JsonObject o = get("orders", "orderId", orderId);
        return o == null ? "" : s(o, "exchangeCode");
    }

    /** Test-only: the live rows of a table (products, comments, ...), for a test to add rows to and take them out again. */
    public static synchronized JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    private static void load() throws IOException {
        Path f = Paths.get("stubs/server/seed.json");
        String text = Files.exists(f) ? new String(Files.readAllBytes(f), UTF_8)
                : new String(StubServer.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8);
        text = text.replace("{base}", base).replace("{month}", new SimpleDateFormat("yyyy-MM").format(new Date()));
        db = new JsonParser().parse(text).getAsJsonObject();
        db.add("albums", new JsonArray());
        db.add("photos", new JsonArray());
        for (JsonObject p : all("products")) {
            String sid = s(p, "sid");
            for (String k : new String[]{"productPic", "backPic", "detailUrl"}) {
                p.addProperty(k, base + "/files/" + sid + (k.equals("backPic") ? "-back.png" : k.equals("detailUrl") ? ".html" : ".png"));
            }
            p.addProperty("shareTitle", s(p, "productTitle"));
            p.addProperty("contact", "01088886666");
            p.addProperty("attention", "请提前一天预约，凭二维码入园");
            JsonArray tags = new JsonArray();
            p.add("tagIds", p.get("tags"));
            for (JsonElement t : p.getAsJsonArray("tagIds")) {
                tags.add(o("id", t.getAsInt(), "name", s(get("tags", "id", t.getAsString()), "name")));
            }
            p.add("tags", tags);
            double low = Double.MAX_VALUE;
            for (JsonElement t : p.getAsJsonArray("tickets")) {
                t.getAsJsonObject().addProperty("productSid", sid);
                t.getAsJsonObject().addProperty("ticketStatus", 1);
                low = Math.min(low, d(t.getAsJsonObject(), "ticketPrice"));
            }
            p.addProperty("lowPrice", low);
            p.getAsJsonArray("locations").forEach(l -> l.getAsJsonObject().addProperty("productSID", sid));
        }
        JsonArray orders = new JsonArray();
        for (JsonObject seedOrder : all("orders")) {
            JsonObject o = newOrder(s(seedOrder, "userId"), get("products", "sid", s(seedOrder, "productId")),
                    seedOrder.getAsJsonArray("tickets"), new JsonArray());
            seedOrder.remove("tickets");
            seedOrder.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            o.add("updateDate", o.get("insertDate"));
            orders.add(o);
        }
        db.add("orders", orders);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String path = ex.getRequestURI().getPath(), type = "application/json;charset=utf-8";
        byte[] out;
        try {
            if (path.startsWith("/files/")) {
                out = file(path.substring(7));
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
            } else {
                Map<String, String> q = new HashMap<>();
                Map<String, byte[]> parts = new HashMap<>();
                parse(ex, q, parts);
                JsonObject r = null;
                synchronized (StubServer.class) {
                    boolean refused = path.equals(refusedPath);
                    if (refused) {
                        refusedPath = null;
                    } else if (path.startsWith("/distribution/order/")) {
                        r = distribution(path.substring(20).split("/"));
                    } else if (path.startsWith("/service/")) {
                        r = call(path.substring(9).trim(), q, parts);
                    }
                    status = refused ? refusedStatus : r == null ? 404 : 200;
                    out = (r == null ? fail(refused ? "服务器繁忙" : "no such path: " + path) : r).toString().getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            out = fail(String.valueOf(e)).toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query string and form body into q; multipart text parts into q, file parts into parts. */
    private static void parse(HttpExchange ex, Map<String, String> q, Map<String, byte[]> parts) throws IOException {
        form(ex.getRequestURI().getRawQuery(), q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!ct.startsWith("multipart/")) {
            form(new String(body, UTF_8), q);
            return;
        }
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (sep > 0 && name.find() && name.start() < sep) {
                byte[] value = part.substring(sep + 4, Math.max(sep + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (name.group(3) != null) {
                    parts.put(name.group(1), value);
                    q.put(name.group(1) + ".filename", name.group(3));
                } else {
                    q.put(name.group(1), new String(value, UTF_8));
                }
            }
        }
    }

    private static void form(String s, Map<String, String> q) {
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** An uploaded file, or a generated one: a small solid PNG for *.png, a tiny page otherwise. */
    private static synchronized byte[] file(String name) throws IOException {
        if (!files.containsKey(name)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (name.endsWith(".png")) {
                BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB(new Random(name.hashCode()).nextFloat(), 0.5f, 0.9f);
                for (int k = 0; k < 256; k++) {
                    img.setRGB(k % 16, k / 16, rgb);
                }
                ImageIO.write(img, "png", bos);
            } else {
                bos.write(("<html><body>stand-in file " + name + "</body></html>").getBytes(UTF_8));
            }
            files.put(name, bos.toByteArray());
        }
        return files.get(name);
    }

    private static JsonObject call(String path, Map<String, String> q, Map<String, byte[]> parts) {
        String userId = p(q, "userId");
        JsonObject u = get("users", "userId", userId), order = get("orders", "orderId", p(q, "orderId"));
        JsonObject product = get("products", "sid", p(q, "productId"));
        JsonArray list = new JsonArray();
        switch (path) {
            case "mLogin_login.do":
                return login(q);
            case "mLogin_bindWeChat.do": {
                JsonObject other = get("users", "userWechat", p(q, "userWechat"));
                if (u == null || p(q, "userWechat").isEmpty() || (other != null && other != u)) {
                    return fail("绑定微信失败");
                }
                u.addProperty("userWechat", p(q, "userWechat"));
                return ok(profile(u, q));
            }
            case "mLogin_userRole.do": {
                JsonObject data = new JsonObject();
                for (String k : new String[]{"introduceCount", "corporationCount", "merchantCount", "distributionMerchantCount"}) {
                    data.addProperty(k, u == null ? 0 : n(u.getAsJsonObject("roles"), k));
                }
                return ok(data);
            }
            case "mPush_bundleChannelId.do":
                pushTokens.put(userId, p(q, "channelId"));
                return ok(true);
            case "mProduct_getProducts.do": {
                JsonArray found = rows("products", false, p -> (s(p, "productTitle") + s(p, "productSubtitle") + s(p, "keywords"))
                        .contains(p(q, "keywords").trim()), StubServer::item);
                return ok(q.containsKey("pageSize") ? page(found, q) : found);
            }
            case "mProduct_getProductsForTag.do":
                return ok(page(tagged(i(q, "tagId", -1)), q));
            case "mProduct_getProductsForMainpage.do":
                return ok(rows("tags", false, t -> t.has("desc"), t -> o("id", n(t, "id"), "name", s(t, "name"), "desc", s(t, "desc"),
                        "products", page(tagged(n(t, "id")), q))));
            case "mProduct_getProduct.do":
                return product == null ? fail("商品不存在") : ok(product);
            case "mProduct_addCollect.do":
            case "mProduct_cancleCollect.do":
            case "mProduct_isCollected.do": {
                LinkedList<String> mine = collects.computeIfAbsent(userId, k -> new LinkedList<>());
                if (product == null || (u == null && !path.contains("is"))) {
                    return fail("收藏失败");
                }
                boolean had = mine.contains(s(product, "sid"));
                if (!path.contains("is")) {
                    mine.remove(s(product, "sid"));
                }
                if (path.contains("add")) {
                    mine.addFirst(s(product, "sid"));
                }
                return ok(!path.contains("is") || had);
            }
            case "mProduct_getCollects.do":
                for (String sid : collects.getOrDefault(userId, new LinkedList<>())) {
                    list.add(item(get("products", "sid", sid)));
                }
                return ok(page(list, q));
            case "mSearch_getHot.do": {
                List<Map.Entry<String, JsonElement>> words = new ArrayList<>(db.getAsJsonObject("hotWords").entrySet());
                words.sort((a, b) -> b.getValue().getAsInt() - a.getValue().getAsInt());
                words.stream().limit(i(q, "pageSize", 20)).forEach(e -> list.add(e.getKey()));
                return ok(list);
            }
            case "mSearch_getHistory.do":
                history.getOrDefault(userId, new LinkedList<>()).forEach(list::add);
                return ok(list);
            case "mSearch_addSearchHistory.do": {
                String w = p(q, "word").trim();
                LinkedList<String> mine = history.computeIfAbsent(userId, k -> new LinkedList<>());
                if (w.isEmpty()) {
                    return fail("搜索词为空");
                }
                mine.remove(w);
                mine.addFirst(w);
                JsonObject hot = db.getAsJsonObject("hotWords");
                hot.addProperty(w, n(hot, w) + 1);
                return ok(true);
            }
            case "mOrder_saveOrder.do":
                return saveOrder(u, product, q);
            case "mOrder_getOrders.do":
                return ok(page(rows("orders", true, o -> s(o, "userId").equals(userId)
                        && (i(q, "orderClass", 0) == 0 || n(o, "orderStatus") == i(q, "orderClass", 0)), StubServer::orderView), q));
            case "mOrder_getOrder.do":
            case "mOrder_checkOrderStatus.do":
            case "mOrder_cancleOrder.do":
            case "mOrder_getQRCodeInfo.do": {
                int st = order == null || !s(order, "userId").equals(userId) ? -1 : n(order, "orderStatus");
                if (st < 0) {
                    return fail("订单不存在");
                } else if (path.contains("getOrder")) {
                    return ok(orderView(order));
                } else if (path.contains("check")) {
                    return ok(st);
                } else if (path.contains("QRCode")) {
                    return st == 2 ? ok(order.get("exchangeCode")) : fail("订单不是待使用状态");
                } else if (st != 1) {
                    return fail("订单不能取消");
                }
                order.addProperty("orderStatus", 0);
                order.addProperty("updateDate", now());
                return ok(true);
            }
            case "mOrder_getOrderInfoForExchange.do": {
                JsonObject o = get("orders", "exchangeCode", p(q, "codeInfo"));
                if (o == null) {
                    return ok(o("code", "0", "message", "无效的兑换码"));
                }
                boolean usable = n(o, "orderStatus") == 2;
                return ok(o("code", usable ? "1" : "0", "message", usable ? "订单正常" : "订单不能重复兑换", "orderInfo", orderView(o)));
            }
            case "mOrder_exchangeOrder.do": {
                String refused = order == null ? "订单不存在" : n(order, "orderStatus") != 2 ? "订单不能重复兑换" : null;
                if (refused == null) {
                    order.addProperty("orderStatus", 3);
                    order.addProperty("updateDate", now());
                }
                return ok(o("code", refused == null ? "1" : "0", "message", refused == null ? "兑换成功" : refused));
            }
            case "mWeChat_prepay.do":
            case "mAli_pay.do": {
                int use = i(q, "usePoint", 0);
                if (order == null || n(order, "orderStatus") != 1) {
                    return fail("订单不是待支付状态");
                } else if (use < 0 || use > points(s(order, "userId")) || use > n(get("products", "sid", s(order, "productId")), "changePoint")) {
                    return fail("乐豆数量不正确");
                }
                order.addProperty("usePoint", use);
                String nonce = Long.toHexString(RND.nextLong()), id = s(order, "orderId");
                if (path.startsWith("mAli")) {
                    String info = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + id + "&total_amount="
                            + money(d(order, "orderPrice") - use * 0.01) + "&subject=" + URLEncoder.encode(p(q, "productName"), UTF_8);
                    return ok(info + "&sign=" + Integer.toHexString((info + nonce).hashCode()));
                }
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                return ok(o("appid", "stub-wx-app", "partnerid", "stub-mch", "prepayid", "wx" + id + nonce, "package", "Sign=WXPay",
                        "packageValue", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", Integer.toHexString((id + nonce + ts).hashCode())));
            }
            case "mAli_checkResult.do": {
                int st = 0;
                for (JsonObject o : all("orders")) {
                    st = p(q, "aliResult").contains("\"" + s(o, "orderId") + "\"") ? n(o, "orderStatus") : st;
                }
                return ok(st);
            }
            case "mIntegral_getUserIntegral.do":
                return ok(points(userId));
            case "mIntegral_getUserIntegralDetail.do":
                return ok(page(rows("ledger", true, e -> s(e, "userId").equals(userId), e -> e), q));
            case "mIntegral_addShareIntegral.do":
                if (u == null) {
                    return fail("请先登录");
                }
                addPoints(userId, 10, 1, "分享商品");
                return ok(points(userId));
            case "mSchoolPoint_schoolPointTotal.do":
            case "mSchoolPoint_introducePointTotal.do":
            case "mSchoolPoint_schoolPointList.do":
            case "mSchoolPoint_introducePointList.do": {
                BigDecimal sum = BigDecimal.ZERO;
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject r : all("schoolPoints")) {
                    if (s(r, "userId").equals(userId) && path.startsWith("mSchoolPoint_" + s(r, "kind"))
                            && s(r, "useDate").startsWith(p(q, "checkDate"))) {
                        sum = sum.add(BigDecimal.valueOf(d(r, "gain")));
                        found.add(r);
                    }
                }
                found.sort((a, b) -> s(b, "useDate").compareTo(s(a, "useDate")));
                found.forEach(list::add);
                return ok(path.endsWith("Total.do") ? (Object) sum.doubleValue() : page(list, q));
            }
            case "mComment_insertComment.do":
                if (order == null || !s(order, "userId").equals(userId) || n(order, "orderStatus") != 3) {
                    return fail("订单不是待评价状态");
                }
                db.getAsJsonArray("comments").add(o("productId", s(order, "productId"), "userId", userId,
                        "score", Math.max(0, Math.min(5, i(q, "score", 5))), "commentContent", p(q, "commentContent"),
                        "picturesPath", p(q, "picturesPath"), "insertDate", now()));
                order.addProperty("orderStatus", 4);
                order.addProperty("updateDate", now());
                addPoints(userId, 50, 2, "评论商品");
                return ok(true);
            case "mComment_getComments.do":
                return ok(page(rows("comments", true, c -> s(c, "productId").equals(p(q, "productId")), c -> {
                    JsonObject by = get("users", "userId", s(c, "userId")), v = o("name", s(by, "userName"), "headImage", s(by, "userHeadImage"));
                    c.entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
                    return v;
                }), q));
            case "mUpload_uplaod1.do":
            case "mUpload_addAlbumDetail.do": {
                JsonObject album = get("albums", "sid", p(q, "albumId"));
                if (!parts.containsKey("file") || (path.contains("Album") && album == null)) {
                    return fail("上传失败");
                }
                String fn = p(q, "file.filename"), name = "up" + (++seq) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
                files.put(name, parts.get("file"));
                if (album == null) {
                    return ok(base + "/files/" + name);
                }
                JsonObject photo = o("id", "ph" + (++seq), "url", base + "/files/" + name);
                db.getAsJsonArray("photos").add(o("albumId", s(album, "sid"), "photo", photo));
                return ok(photo);
            }
            case "mAlbum_add.do": {
                if (u == null || p(q, "title").trim().isEmpty()) {
                    return fail("相册创建失败");
                }
                JsonObject a = o("sid", "a" + (++seq), "userId", userId, "cover", p(q, "cover"), "title", p(q, "title"),
                        "descript", p(q, "descript"), "insertDate", now());
                db.getAsJsonArray("albums").add(a);
                return ok(a);
            }
            case "mAlbum_getAlbums.do":
                return ok(page(rows("albums", true, a -> s(a, "userId").equals(userId), a -> a), q));
            case "mAlbum_getAlbum.do":
                return ok(page(rows("photos", false, ph -> s(ph, "albumId").equals(p(q, "sid")), ph -> ph.get("photo")), q));
            case "mAlbum_deletePhotos.do": {
                List<String> ids = Arrays.asList(p(q, "photoIds").split(","));
                all("photos").stream().filter(ph -> ids.contains(s(ph.getAsJsonObject("photo"), "id")))
                        .forEach(ph -> db.getAsJsonArray("photos").remove(ph));
                return ok(true);
            }
            case "mBabyInfo_getBabyInfoList.do":
                return ok(rows("babies", false, b -> s(b, "userId").equals(userId), StubServer::babyView));
            case "mBabyInfo_getBabyInfo.do":
            case "mBabyInfo_deleteBabyInfo.do":
            case "mBabyInfo_saveBabyInfo.do": {
                JsonObject b = get("babies", "id", p(q, "id"));
                b = b != null && s(b, "userId").equals(userId) ? b : null;
                if (path.contains("get")) {
                    return b == null ? fail("宝宝不存在") : ok(babyView(b));
                } else if (path.contains("delete")) {
                    return ok(b != null && db.getAsJsonArray("babies").remove(b));
                } else if (u == null || p(q, "name").trim().isEmpty() || (b == null && !p(q, "id").isEmpty())) {
                    return fail("保存宝宝信息失败");
                } else if (b == null) {
                    b = o("id", String.valueOf(++seq), "userId", userId);
                    db.getAsJsonArray("babies").add(b);
                }
                for (String k : new String[]{"name", "birthDay", "identityID", "headImage", "schoolId", "schoolName", "classId", "className"}) {
                    b.addProperty(k, p(q, k));
                }
                b.addProperty("gender", i(q, "gender", 0));
                return ok(true);
            }
            case "mSchoolAndClass_getSchools.do":
                return ok(page(rows("schools", false, sc -> s(sc, "name").contains(p(q, "schoolName").trim()),
                        sc -> o("id", s(sc, "id"), "name", s(sc, "name"))), q));
            case "mSchoolAndClass_getClasss.do": {
                JsonObject sc = get("schools", "id", p(q, "schoolId"));
                return sc == null ? fail("学校不存在") : ok(sc.get("classes"));
            }
            case "mBanner_getValidBanner.do":
                return ok(db.get("banners"));
            case "mUpdate_getLastVersion.do":
                return ok(db.get("version"));
            default:
                return null;
        }
    }

    /** loginType 1 phone, 2 QQ, 3 WeChat (a userPhone with these binds the phone), 4 binds userPhone to userId. */
    private static JsonObject login(Map<String, String> q) {
        int type = i(q, "loginType", 1);
        String key = type == 2 ? "userQQ" : type == 3 ? "userWechat" : null, phone = p(q, "userPhone").trim();
        if (key == null ? phone.isEmpty() : p(q, key).isEmpty()) {
            return fail("登录信息不完整");
        }
        JsonObject u = key != null ? get("users", key, p(q, key)) : type == 4 ? get("users", "userId", p(q, "userId")) : null;
        JsonObject byPhone = get("users", "userPhone", phone);
        if (byPhone != null && u != null && u != byPhone && key != null) {
            u.remove(key);
        }
        u = byPhone != null ? byPhone : u;
        if (u == null) {
            String id = p(q, "userId");
            u = o("userId", id.isEmpty() || get("users", "userId", id) != null ? "u" + (++seq) : id, "roles", new JsonObject());
            db.getAsJsonArray("users").add(u);
        }
        if (key != null) {
            u.addProperty(key, p(q, key));
        }
        if (!phone.isEmpty()) {
            u.addProperty("userPhone", phone);
        }
        return ok(profile(u, q));
    }

    /** Fills name, head image and sex from the request where the user has none; answers the user as the app stores it. */
    private static JsonObject profile(JsonObject u, Map<String, String> q) {
        for (String k : new String[]{"userName", "userHeadImage"}) {
            if (s(u, k).isEmpty()) {
                u.addProperty(k, p(q, k));
            }
        }
        String sex = p(q, "userSex");
        if (!u.has("userSex")) {
            u.addProperty("userSex", sex.matches("\\d+") ? Integer.parseInt(sex) : sex.equals("男") || sex.equals("m") ? 1 : 0);
        }
        JsonObject v = u.deepCopy();
        v.remove("roles");
        v.addProperty("userPoint", n(u, "points"));
        v.remove("points");
        return v;
    }

    private static JsonObject saveOrder(JsonObject u, JsonObject product, Map<String, String> q) {
        JsonArray wanted = array(p(q, "tickets")), babyIds = array(p(q, "babies"));
        if (u == null || product == null) {
            return fail(u == null ? "请先登录" : "商品不存在");
        }
        for (JsonElement id : babyIds) {
            JsonObject b = get("babies", "id", id.getAsString());
            if (b == null || !s(b, "userId").equals(s(u, "userId"))) {
                return fail("宝宝信息不正确");
            }
        }
        if (n(product, "productClass") == 2) {
            String ticketId = wanted.size() > 0 ? s(wanted.get(0).getAsJsonObject(), "ticketId")
                    : s(product.getAsJsonArray("tickets").get(0).getAsJsonObject(), "sid");
            wanted = new JsonArray();
            wanted.add(o("ticketId", ticketId, "count", babyIds.size()));
        }
        JsonObject o = newOrder(s(u, "userId"), product, wanted, babyIds);
        if (o == null) {
            return fail("请选择门票");
        }
        o.addProperty("usePoint", Math.max(0, i(q, "usePoint", 0)));
        db.getAsJsonArray("orders").add(o);
        return ok(orderView(o));
    }

    /** A to-pay order of the chosen tickets, priced from the product's tickets; null if none or one is unknown. */
    private static JsonObject newOrder(String userId, JsonObject p, JsonArray wanted, JsonArray babyIds) {
        JsonArray priced = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        for (JsonElement e : wanted) {
            JsonObject tk = null;
            for (JsonElement t : p.getAsJsonArray("tickets")) {
                tk = s(t.getAsJsonObject(), "sid").equals(s(e.getAsJsonObject(), "ticketId")) ? t.getAsJsonObject() : tk;
            }
            int c = n(e.getAsJsonObject(), "count");
            if (tk == null || c < 0) {
                return null;
            } else if (c > 0) {
                priced.add(o("ticketId", s(tk, "sid"), "ticketTitle", s(tk, "ticketTitle"), "ticketPrice", d(tk, "ticketPrice"), "count", c));
                total = total.add(BigDecimal.valueOf(d(tk, "ticketPrice")).multiply(BigDecimal.valueOf(c)));
                count += c;
            }
        }
        String now = now();
        return count == 0 ? null : o("orderId", "O" + (++seq), "userId", userId, "productId", s(p, "sid"), "orderStatus", 1,
                "orderPrice", money(total.doubleValue()).doubleValue(), "usePoint", 0, "exchangeCode", "",
                "tickets", priced, "babies", babyIds, "ticketsCount", count, "insertDate", now, "updateDate", now);
    }

    /** {success, message, model}: info/{orderId}, or exchange/{userId}/{orderId} (status 2 usable, 3 used). */
    private static JsonObject distribution(String[] seg) {
        JsonObject d = get("distribution", "sid", seg[seg.length - 1]);
        boolean info = seg.length == 2 && seg[0].equals("info"), usable = d != null && n(d, "status") == 2;
        if (d == null || !info && !(seg.length == 3 && seg[0].equals("exchange"))) {
            return o("success", false, "message", "订单不存在", "model", null);
        } else if (!info && usable) {
            d.addProperty("status", 3);
        }
        return o("success", true, "message", "", "model", info ? d : o("data", usable, "message", usable ? "兑换成功" : "订单不能重复兑换"));
    }

    private static JsonObject item(JsonObject p) {
        JsonObject v = p.deepCopy();
        for (String k : new String[]{"tickets", "locations", "tags", "tagIds", "attention"}) {
            v.remove(k);
        }
        return v;
    }

    private static JsonObject orderView(JsonObject o) {
        JsonObject p = get("products", "sid", s(o, "productId")), v = o.deepCopy();
        v.remove("exchangeCode");
        for (String k : new String[]{"productPic", "productTitle", "begainDate", "endDate", "address", "changePoint"}) {
            v.add(k, p.get(k));
        }
        v.add("product", o("sid", s(p, "sid"), "productTitle", s(p, "productTitle"), "changePoint", n(p, "changePoint")));
        return v;
    }

    private static JsonObject babyView(JsonObject b) {
        JsonObject v = b.deepCopy();
        v.addProperty("birthDay", s(b, "birthDay") + (s(b, "birthDay").length() == 10 ? " 00:00:00" : ""));
        return v;
    }

    private static JsonArray tagged(int tagId) {
        return rows("products", false, p -> p.getAsJsonArray("tagIds").contains(new JsonPrimitive(tagId)), StubServer::item);
    }

    private static void addPoints(String userId, int num, int type, String desc) {
        get("users", "userId", userId).addProperty("points", points(userId) + num);
        db.getAsJsonArray("ledger").add(o("userId", userId, "num", Math.abs(num), "type", type, "typeDesc", desc, "insertDate", now()));
    }

    private static List<JsonObject> all(String table) {
        List<JsonObject> l = new ArrayList<>();
        db.getAsJsonArray(table).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    /** The first row of a table whose key equals a non-empty value, or null. */
    private static JsonObject get(String table, String key, String value) {
        return all(table).stream().filter(r -> !value.isEmpty() && value.equals(s(r, key))).findFirst().orElse(null);
    }

    /** The rows of a table that pass the filter, oldest or newest first, each through view. */
    private static JsonArray rows(String table, boolean newest, Predicate<JsonObject> filter, Function<JsonObject, JsonElement> view) {
        List<JsonObject> l = all(table);
        if (newest) {
            Collections.reverse(l);
        }
        JsonArray out = new JsonArray();
        l.stream().filter(filter).map(view).forEach(out::add);
        return out;
    }

    private static JsonObject ok(Object data) {
        return o("code", 1000, "message", "成功", "data", data);
    }

    private static JsonObject fail(String message) {
        return o("code", 2000, "message", message, "data", null);
    }

    /** A JsonObject from key, value pairs (String, Number, Boolean, JsonElement or null). */
    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            j.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    private static JsonArray page(JsonArray all, Map<String, String> q) {
        int size = Math.max(1, i(q, "pageSize", 10)), from = Math.max(0, i(q, "page", 0)) * size;
        JsonArray out = new JsonArray();
        for (int k = from; k < all.size() && k < from + size; k++) {
            out.add(all.get(k));
        }
        return out;
    }

    private static JsonArray array(String s) {
        try {
            return s.trim().isEmpty() ? new JsonArray() : new JsonParser().parse(s).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String s(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double d(JsonObject j, String key) {
        return j.get(key).getAsDouble();
    }

    /** A request parameter, or "". */
    private static String p(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static int i(Map<String, String> q, String key, int def) {
        try {
            return (int) Double.parseDouble(p(q, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

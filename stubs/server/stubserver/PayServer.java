// Stand-in for the pay server at ChargeInfo.payHost (the PayNetApiService calls of com.ld.sdk),
// not the real billing service: it creates orders from what it is sent and leaves them unpaid
// (WAIT_BUYER_PAY). Only code among the tests changes an order's status. It keeps each path's
// last request headers, where the sign headers can be seen.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer {
    public final String url;
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    public final Map<String, Headers> headers = new ConcurrentHashMap<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final HttpServer server;

    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        headers.put(path, ex.getRequestHeaders());
        paths.add(path);
        JsonObject out = new JsonObject();
        int status = 200;
        try {
            JsonObject in = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            out.add("data", answer(path, in));
            out.addProperty("code", 0);
            out.addProperty("message", "ok");
        } catch (Refused e) {
            out.addProperty("code", 1);
            out.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out.addProperty("code", 400);
            out.addProperty("message", "请求体无法解析");
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonObject answer(String path, JsonObject in) throws IOException {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/charge/placeAnOrder": {
                JsonObject order = newOrder(in, str(in, "gameId"), str(in, "uid"));
                data.addProperty("orderId", str(order, "orderId"));
                data.addProperty("gameOrderId", str(in, "gameOrderId"));
                data.addProperty("amount", in.get("amount").getAsInt());
                return data;
            }
            case "/order/create": {
                JsonObject order = newOrder(in, str(in, "appId"), str(in, "openUid"));
                data.addProperty("orderId", str(order, "orderId"));
                data.addProperty("orderCode", str(order, "orderCode"));
                return data;
            }
            case "/order/thirdParty": {
                JsonObject order = find("orderId", str(in, "orderId"));
                String id = str(order, "orderId");
                String nonce = UUID.randomUUID().toString().replace("-", "");
                if ("WECHAT".equals(str(in, "payChannelType"))) {
                    JsonObject wx = new JsonObject();
                    wx.addProperty("partnerId", str(order, "appId"));
                    wx.addProperty("prepayId", "wx" + str(order, "orderCode"));
                    wx.addProperty("packageValue", "Sign=WXPay");
                    wx.addProperty("nonceStr", nonce);
                    wx.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                    wx.addProperty("sign", Integer.toHexString((id + nonce).hashCode()));
                    data.addProperty("url", wx.toString());
                } else if ("ALIPAY".equals(str(in, "payChannelType"))) {
                    data.addProperty("url", "app_id=" + str(order, "appId") + "&out_trade_no=" + id
                            + "&total_amount=" + order.get("amount").getAsInt() / 100.0
                            + "&subject=" + URLEncoder.encode(str(order, "productName"), "UTF-8")
                            + "&sign=" + Integer.toHexString((id + nonce).hashCode()));
                } else {
                    throw new Refused("不支持的支付方式");
                }
                return data;
            }
            case "/order/scan": {
                JsonObject order = find("orderCode", str(in, "orderCode"));
                data.addProperty("qrCodeUrl", url + "qr/" + str(order, "orderCode") + "/" + seq.incrementAndGet());
                return data;
            }
            case "/order/query":
                data.addProperty("orderStatus", str(find("orderId", str(in, "orderId")), "orderStatus"));
                return data;
            default:
                throw new Refused("未知接口 " + path);
        }
    }

    private JsonObject newOrder(JsonObject in, String appId, String uid) {
        if (appId.isEmpty() || uid.isEmpty() || !in.has("amount") || in.get("amount").getAsInt() <= 0) {
            throw new Refused("订单参数错误");
        }
        JsonObject order = in.deepCopy();
        order.addProperty("appId", appId);
        order.addProperty("orderId", "LD" + System.currentTimeMillis() + seq.incrementAndGet());
        order.addProperty("orderCode", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("orderStatus", "WAIT_BUYER_PAY");
        orders.put(str(order, "orderId"), order);
        return order;
    }

    private JsonObject find(String key, String value) {
        for (JsonObject order : orders.values()) {
            if (str(order, key).equals(value)) {
                return order;
            }
        }
        throw new Refused("订单不存在");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}

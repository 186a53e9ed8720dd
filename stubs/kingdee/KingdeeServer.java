/*
 * Tokens live only in two in-memory sets, so each instance accepts only tokens it issued itself,
 * and one started on port 0 reports the chosen port through port(). Every reply is sent with HTTP
 * 200, even a refusal. A field is found by a regex that matches only string values, and an absent
 * field reads as empty.
 */
package kingdee;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 金蝶开放平台接口的替身（stand-in），只用 JDK 的 com.sun.net.httpserver：
 * appId、appSecuret 相符时发放 app_token；凭发放过的 apptoken 和非空 user 发放 access_token；
 * /ierp/kapi/ 下的业务请求须带发放过的 access_token，回答收到的内容。
 * 启动：java stubs/kingdee/KingdeeServer.java 8089 [appId appSecuret]
 */
public class KingdeeServer {
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public KingdeeServer(int port, String appId, String appSecuret) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ierp/api/getAppToken.do", exchange -> {
            String body = read(exchange);
            boolean valid = appId.equals(field(body, "appId")) && appSecuret.equals(field(body, "appSecuret"));
            reply(exchange, valid ? token(appTokens, "app_token") : "{\"state\":\"error\",\"message\":\"appId 或 appSecuret 错误\"}");
        });
        server.createContext("/ierp/api/login.do", exchange -> {
            String body = read(exchange);
            boolean valid = appTokens.contains(field(body, "apptoken")) && !field(body, "user").isBlank();
            reply(exchange, valid ? token(accessTokens, "access_token") : "{\"state\":\"error\",\"message\":\"apptoken 或 user 错误\"}");
        });
        server.createContext("/ierp/kapi/", exchange -> {
            String body = read(exchange);
            String query = exchange.getRequestURI().getQuery();
            if(query == null || !accessTokens.contains(query.replaceFirst("^access_token=", ""))) {
                reply(exchange, "{\"status\":false,\"message\":\"access_token 无效\"}");
                return;
            }
            System.out.println("业务请求 " + exchange.getRequestURI().getPath() + " " + body);
            reply(exchange, "{\"status\":true,\"data\":" + body + "}");
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private static String token(Set<String> tokens, String name) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return "{\"state\":\"success\",\"data\":{\"" + name + "\":\"" + token + "\"}}";
    }

    private static String field(String body, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new KingdeeServer(port, args.length > 2 ? args[1] : "garvotorAdmin", args.length > 2 ? args[2] : "garvotorSecret");
        System.out.println("金蝶开放平台替身已启动,port=" + port);
    }
}

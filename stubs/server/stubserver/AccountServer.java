// Stand-in for the account server that AccountApiImpl.verifyIdCard calls (real-name check), on 127.0.0.1.
// POST /verify_id_card {real_name, id_card}: checks the 18-digit ID number (mod-11 check character, real
// birth date in positions 7-14), keeps the name each number was verified under, and says whether the
// person is 18 or older today. Answers {code, message, is_adult}: 1 verified, 2 invalid number, 4 number
// already verified under another name.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
    private final HttpServer server;
    private final Map<String, String> verifiedNames = new ConcurrentHashMap<>();

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify_id_card", this::verify);
        server.start();
    }

    /** the value for the ld.account.host setting */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String name = request.getString("real_name");
            String card = request.getString("id_card");
            LocalDate birth = birthDate(card);
            JSONObject answer = new JSONObject();
            if (birth == null) {
                answer.put("code", 2).put("message", "身份证号无效");
            } else {
                String before = verifiedNames.putIfAbsent(card, name);
                if (before != null && !before.equals(name)) {
                    answer.put("code", 4).put("message", "该身份证号已用其他姓名认证");
                } else {
                    answer.put("code", 1).put("message", "认证成功").put("is_adult", !birth.plusYears(18).isAfter(LocalDate.now()));
                }
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** birth date of a valid ID number, else null */
    private static LocalDate birthDate(String card) {
        if (!card.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if ("10X98765432".charAt(sum % 11) != card.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}

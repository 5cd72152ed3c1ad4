// Stand-in for the SMS gateway that LoginActivity asks to send the login code; the real one can't be had here.
// It "delivers" the SMS by printing the phone and the code. Run: java stubs/SmsGateway.java

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers every request with HTTP 200 and a JSON statusMsg, so a bad phone or missing code shows
 * only in that message.
 */
public class SmsGateway {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
        server.createContext("/sp-api/mobile/xdLogin", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String phone = form.getOrDefault("phone", "");
            String code = form.getOrDefault("code", "");
            String status = !phone.matches("\\d{11}") ? "phone must have 11 digits" : code.isEmpty() ? "code is missing" : "OK";
            if (status.equals("OK")) {
                System.out.println("SMS to " + phone + ": code " + code);
            }
            byte[] body = ("{\"statusMsg\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}

/*
 * Stand-in for the ERP server, for trying the client's login on a machine without one. It is not
 * part of the client. Run it with `java stubs/ErpServerStub.java <port>`; it answers
 * GET /<context>/loginerp by checking the usr and pwd parameters against stubs/accounts.properties
 * (username=password lines): a match gets "token:<new random value>", anything else a plain error
 * text. Every request's parameters are printed, so a run shows what the client sent.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ErpServerStub {

    private static final Path ACCOUNTS = Path.of("stubs", "accounts.properties");

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ErpServerStub::handle);
        server.start();
        System.out.println("ERP server stand-in on http://127.0.0.1:" + port + "/<context>/loginerp");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + params);

        int status = 200;
        String answer;
        if (!exchange.getRequestURI().getPath().endsWith("/loginerp")) {
            status = 404;
            answer = "not found";
        } else if (passwordMatches(params.get("usr"), params.get("pwd"))) {
            answer = "token:" + HexFormat.of().formatHex(randomBytes());
        } else {
            answer = "Wrong username or password";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static boolean passwordMatches(String username, String password) throws IOException {
        Properties accounts = new Properties();
        try (InputStream in = Files.newInputStream(ACCOUNTS)) {
            accounts.load(in);
        }
        return username != null && password != null && password.equals(accounts.getProperty(username));
    }
}

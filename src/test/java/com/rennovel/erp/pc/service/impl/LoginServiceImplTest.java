/*
 * Checks LoginServiceImpl against a throwaway local HTTP server and the real OkHttpUtil. It checks
 * which query parameters a login sends, the localized messages for a server that is down and for a
 * URL that cannot be parsed, and the command line given to a stub browser. Each test sets the
 * language and site URL in SystemSettingUtil itself, because those values are shared preferences.
 */
package com.rennovel.erp.pc.service.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennovel.erp.pc.service.LoginService;
import com.rennovel.erp.pc.util.OkHttpUtil;
import com.rennovel.erp.pc.util.SystemSettingUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;


/**
 * Only these two classes form the context, so login goes through the real OkHttpUtil.
 */
@SpringJUnitConfig({LoginServiceImpl.class, OkHttpUtil.class})
class LoginServiceImplTest {

    @Autowired
    private LoginService loginService;

    @Test
    void loginSendsCredentialsAndPcIdentifiersToTheSiteContext() throws Exception {
        // Collects the request path under "path" together with each decoded query parameter, for
        // checking once the server has stopped.
        Map<String, String> received = new TreeMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.put("path", exchange.getRequestURI().getPath());
            // The raw query is split at & before decoding, so the encoded & in "p&ss word" stays
            // inside its own pair.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                // The limit of 2 keeps any = inside a value in that value.
                String[] nameValue = pair.split("=", 2);
                received.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
            byte[] body = "token:abc12".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SystemSettingUtil.setLanguage("EN");
            SystemSettingUtil.setSite1Url("http://127.0.0.1:" + server.getAddress().getPort() + "/erp/login/login.faces");

            // The server's body comes back unchanged as the result of login.
            assertEquals("token:abc12", loginService.login("alice", "p&ss word"));
        } finally {
            server.stop(0);
        }
        assertEquals("/erp/loginerp", received.get("path"));
        assertEquals("alice", received.get("usr"));
        assertEquals("p&ss word", received.get("pwd"));
        assertEquals("clilogin", received.get("src"));
        assertEquals("login", received.get("action"));
        assertEquals("EN", received.get("lan"));
        assertEquals("3.0.0", received.get("ver"));
        assertEquals(System.getProperty("user.name"), received.get("loginusr"));
        // Machine identifiers vary from host to host, so they are only checked for being
        // non-blank; diskid only has to be present.
        for (String identifier : new String[]{"mac", "cpuid", "pcname", "innerip"}) {
            assertFalse(received.get(identifier).isBlank(), identifier);
        }
        assertTrue(received.containsKey("diskid"));
    }

    @Test
    void loginReportsAServerThatIsDownAndAUrlThatCannotBeParsed() throws Exception {
        // The port is taken from a socket that is then closed, so nothing listens on it and the
        // connection fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SystemSettingUtil.setLanguage("EN");
        SystemSettingUtil.setSite1Url("http://127.0.0.1:" + closedPort + "/erp/login/login.faces");
        assertEquals("Request error", loginService.login("alice", "secret"));
        SystemSettingUtil.setLanguage("CN");
        assertEquals("请求出错", loginService.login("alice", "secret"));

        // Without a scheme the URL cannot be parsed, which gives a different message from the
        // connection failure above; both follow the stored language.
        SystemSettingUtil.setSite1Url("erp/login/login.faces");
        assertEquals("错误的URL", loginService.login("alice", "secret"));
        SystemSettingUtil.setLanguage("EN");
        assertEquals("error url", loginService.login("alice", "secret"));
    }

    @Test
    void openBrowserPassesTheTokenAndMaximizesOnlyChrome(@TempDir Path dir) throws Exception {
        SystemSettingUtil.setLanguage("EN");
        Path firefox = Files.copy(Path.of("stubs", "browser.exe"), dir.resolve("firefox.exe"));
        Path chrome = Files.copy(Path.of("stubs", "browser.exe"), dir.resolve("chrome.exe"));
        Path recorded = dir.resolve("browser-args.txt");

        loginService.openBrowser("http://erp.example/erp/login/login.faces", firefox.toString(), "t1");
        // Waiting for the first line before the second launch keeps the two recorded lines in
        // launch order.
        await().atMost(10, TimeUnit.SECONDS).until(() -> Files.exists(recorded) && Files.readAllLines(recorded).size() == 1);
        loginService.openBrowser("http://erp.example/erp/login/login.faces", chrome.toString(), "t2");
        await().atMost(10, TimeUnit.SECONDS).until(() -> Files.readAllLines(recorded).size() == 2);

        assertEquals(List.of(
                "http://erp.example/erp/login/login.faces?src=clilogin&action=login&lan=EN&token=t1",
                "--start-maximized http://erp.example/erp/login/login.faces?src=clilogin&action=login&lan=EN&token=t2"),
                Files.readAllLines(recorded));
    }
}

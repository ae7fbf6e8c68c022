/*
 * Starts the real client on its own thread with preferences seeded through SystemSettingUtil, then
 * drives the login and config windows the way a user would. Every scene-graph access goes through
 * fx, which runs it on the FX application thread and waits for the result. The tests run in @Order
 * sequence and share state: the open windows, the stored preferences and the temp directory, which
 * holds the browser stub and the arguments it records. Test 5 ends by expecting the client thread
 * to exit, so it must stay last.
 */
package com.rennovel.erp.pc;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennovel.erp.pc.util.SystemSettingUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the client as a user does and works its login and config windows.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ErpClientApplicationTest {

    /**
     * Runs ErpClientApplication.main; test 5 joins it and expects it to finish once a login
     * succeeds.
     */
    private static Thread client;

    /**
     * Shared by tests 4 and 5: the stub browser is copied here, and the arguments it records land
     * here.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void startClient() throws Exception {
        // Clearing first means nothing from an earlier run leaks in, such as a stored browser
        // path, which test 4 expects to be empty.
        SystemSettingUtil.getPreferences().clear();
        SystemSettingUtil.setSite1Url("http://old.example/erp/login/login.faces");
        SystemSettingUtil.setLanguage("EN");
        SystemSettingUtil.setRememberMeStatus(true);
        SystemSettingUtil.setUsername("alice");
        // main does not return while the client is open, so it cannot run on the test thread.
        client = new Thread(() -> ErpClientApplication.main(new String[0]));
        client.start();
        // The stage reference is polled from the test thread, but isShowing and the lookup go
        // through fx because they touch the scene.
        await().atMost(60, TimeUnit.SECONDS).until(() -> ErpClientApplication.getStage() != null
                && fx(() -> ErpClientApplication.getStage().isShowing() && main("#loginButton") != null));
    }

    @Test
    @Order(1)
    void startShowsTheLoginWindowInTheStoredLanguageWithTheRememberedUser() throws Exception {
        assertEquals("ERP Client", fx(() -> ErpClientApplication.getStage().getTitle()));
        // The old.example URL stored in startClient is expected to have been replaced by the time
        // the client shows its window.
        assertEquals("http://erp.example/erp/login/login.faces", SystemSettingUtil.getSite1Url());
        assertEquals("Login", text("#loginButton"));
        assertEquals("alice", fx(() -> ((TextInputControl) main("#usernameTextField")).getText()));
        assertTrue(fx(() -> ((CheckBox) main("#rememberMeCheckBox")).isSelected()));
    }

    @Test
    @Order(2)
    void languageButtonsSwitchTheTextsAndStoreTheChoice() throws Exception {
        fx(() -> fire("#languageCnToggleButton"));
        assertEquals("CN", SystemSettingUtil.getLanguage());
        assertEquals(List.of("用户名", "密码", "记住我", "登录", "配置"),
                List.of(text("#usernameLabel"), text("#passwordLabel"), text("#rememberMeCheckBox"), text("#loginButton"), text("#configButton")));
        // The prompt text is checked as well, so placeholders are expected to switch language
        // along with the labels.
        assertEquals("请输入用户名", fx(() -> ((TextInputControl) main("#usernameTextField")).getPromptText()));

        fx(() -> fire("#languageEnToggleButton"));
        assertEquals("EN", SystemSettingUtil.getLanguage());
        assertEquals("Username", text("#usernameLabel"));
    }

    @Test
    @Order(3)
    void enterFiresLoginWhichChecksTheFieldsThenTheConfiguration() throws Exception {
        // Both fields are empty here, yet only the username message is expected, so the check
        // reports the username first.
        fx(() -> type("#usernameTextField", ""));
        fx(() -> enter("#passwordFile"));
        assertTrue(fx(() -> main("#usernameMessageLabel").isVisible()));
        assertEquals("Please enter the username", text("#usernameMessageLabel"));
        assertFalse(fx(() -> main("#passwordMessageLabel").isVisible()));

        fx(() -> type("#usernameTextField", "bob"));
        // Setting a value alone is expected to hide the message, with no new login attempt.
        assertFalse(fx(() -> main("#usernameMessageLabel").isVisible()));
        // Enter in the username field also starts the login checks, not only Enter in the password
        // field.
        fx(() -> enter("#usernameTextField"));
        assertTrue(fx(() -> main("#passwordMessageLabel").isVisible()));

        fx(() -> type("#passwordFile", "secret"));
        fx(() -> fire("#loginButton"));
        // Both fields are filled, but no browser path is stored yet because preferences were
        // cleared, so login stops at the configuration check.
        assertEquals("Please configure first", alertText());
        // Remember-me is still selected, so the typed username is stored even though the login
        // went no further.
        assertEquals("bob", SystemSettingUtil.getUsername());

        fx(() -> fire("#rememberMeCheckBox"));
        fx(() -> fire("#loginButton"));
        assertEquals("Please configure first", alertText());
        assertFalse(SystemSettingUtil.getRememberMeStatus());
    }

    @Test
    @Order(4)
    void configWindowShowsRejectsAndStoresTheSettings() throws Exception {
        // Fired with runLater and not waited on; the config window is then found by polling all
        // windows.
        Platform.runLater(() -> fire("#configButton"));
        await().atMost(10, TimeUnit.SECONDS).until(() -> fx(() -> config("#site1TextField")).isPresent());
        assertEquals("http://erp.example/erp/login/login.faces", fx(() -> ((TextInputControl) config("#site1TextField").get()).getText()));
        assertEquals("", fx(() -> ((TextInputControl) config("#browserTextField").get()).getText()));

        // The three confirms show the validation order: URL scheme first, then the .exe suffix,
        // then whether the file exists.
        assertEquals("The URL must start with http:// or https://", confirm("erp.example/erp", "/bin/sh"));
        assertEquals("The browser path must point to an .exe file", confirm("http://127.0.0.1:1/erp/login/login.faces", "/bin/sh"));
        assertEquals("Browser not found", confirm("http://127.0.0.1:1/erp/login/login.faces", dir.resolve("none.exe").toString()));

        String browser = Files.copy(Path.of("stubs", "browser.exe"), dir.resolve("browser.exe")).toString();
        fx(() -> {
            ((TextInputControl) config("#browserTextField").get()).setText(browser);
            ((ButtonBase) config("#confirmButton").get()).fire();
            return null;
        });
        // An empty lookup across all windows shows that the config window closed after a valid
        // confirm.
        assertFalse(fx(() -> config("#site1TextField")).isPresent());
        assertEquals("http://127.0.0.1:1/erp/login/login.faces", SystemSettingUtil.getSite1Url());
        assertEquals(browser, SystemSettingUtil.getBrowserPath());
    }

    @Test
    @Order(5)
    void loginShowsTheServersAnswerOrOpensTheBrowserWithTheTokenAndExits() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/erp/loginerp", exchange -> {
            // Both answers use status 200, so the client has to tell success from failure by the
            // body alone.
            String answer = exchange.getRequestURI().getQuery().contains("pwd=right") ? "token:t42" : "Wrong password";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server only serves /erp/loginerp; the client derives that path from this site URL.
        String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/erp/login/login.faces";
        SystemSettingUtil.setSite1Url(site);
        try {
            fx(() -> type("#passwordFile", "wrong"));
            fx(() -> fire("#loginButton"));
            assertEquals("Wrong password", alertText());
            // After a failed login the button is expected to be enabled again for another try.
            assertFalse(fx(() -> main("#loginButton").isDisabled()));

            fx(() -> type("#passwordFile", "right"));
            fx(() -> fire("#loginButton"));
            client.join(20000);
        } finally {
            // Stopped in finally so the port is released even if an assertion or the join fails.
            server.stop(0);
        }
        assertFalse(client.isAlive());
        // the browser runs on its own, so its record may land after the client has exited
        await().atMost(10, TimeUnit.SECONDS).until(() -> Files.exists(dir.resolve("browser-args.txt")) && !Files.readAllLines(dir.resolve("browser-args.txt")).isEmpty());
        // The browser receives the site URL with the token, the part after "token:" in the
        // server's body, along with src, action and the stored language.
        assertEquals(List.of(site + "?src=clilogin&action=login&lan=EN&token=t42"),
                Files.readAllLines(dir.resolve("browser-args.txt")));
    }

    /**
     * The FutureTask reports the callable's exception or result back to the test thread; get
     * throws TimeoutException after 10 seconds if the FX thread never runs it.
     */
    private static <T> T fx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static Node main(String selector) {
        return ErpClientApplication.getStage().getScene().lookup(selector);
    }

    /**
     * Searches every open window and returns the first node matching the selector, or empty when
     * no window has one.
     */
    private static Optional<Node> config(String selector) {
        return Window.getWindows().stream().map(window -> window.getScene().lookup(selector))
                .filter(node -> node != null).findFirst();
    }

    private static String text(String selector) throws Exception {
        return fx(() -> ((Labeled) main(selector)).getText());
    }

    private static Void fire(String selector) {
        ((ButtonBase) main(selector)).fire();
        return null;
    }

    private static Void type(String selector, String text) {
        ((TextInputControl) main(selector)).setText(text);
        return null;
    }

    private static Void enter(String selector) {
        // Dispatches a synthetic ENTER key-press straight to the node, so its key handlers run
        // without a real keyboard.
        Event.fireEvent(main(selector), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        return null;
    }

    private static String confirm(String url, String browser) throws Exception {
        fx(() -> {
            ((TextInputControl) config("#site1TextField").get()).setText(url);
            ((TextInputControl) config("#browserTextField").get()).setText(browser);
            ((ButtonBase) config("#confirmButton").get()).fire();
            return null;
        });
        return alertText();
    }

    /** Waits for the open alert, closes it and returns its text. */
    private static String alertText() throws Exception {
        // The alert may open after the triggering action returns, so its presence is polled, with
        // each poll run through fx.
        await().atMost(10, TimeUnit.SECONDS).until(() -> fx(() -> alert().isPresent()));
        return fx(() -> {
            Stage stage = alert().get();
            String content = ((DialogPane) stage.getScene().getRoot()).getContentText();
            // Closing the alert keeps a later alertText call from finding the same one again.
            stage.close();
            return content;
        });
    }

    /**
     * Any window whose scene root is a DialogPane counts as the alert; the first one found is
     * used.
     */
    private static Optional<Stage> alert() {
        return Window.getWindows().stream().filter(window -> window.getScene().getRoot() instanceof DialogPane)
                .map(window -> (Stage) window).findFirst();
    }
}

/*
 * Runs LoginManager's login and logout against a JDK HttpServer on a free local port, which the
 * setup writes into the shared communication settings with card IoT off. The server answers either
 * login path with the reply the test has set and every other path with "{}". A helper starts a
 * login and polls, idling the main looper, until a callback reports. The tests check which user,
 * password and history the manager keeps, how a refusal is worded, the card IoT gateway account,
 * and what an unreachable server means for each app version. Teardown resets the app version and
 * destroys the LoginManager instance.
 */
package com.login.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lib.common.util.Setting;
import com.lib.common.utils.CallBackCommon;
import com.main.utils.Const;
import com.sun.net.httpserver.HttpServer;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.entity.dictionary.VersionConfigEnum;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Login and logout against a login server on 127.0.0.1, reached through the app's server setting
 * (platform server).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private HttpServer server;
    /**
     * Set by each test before it logs in; volatile because the server thread reads it.
     */
    private volatile String loginReply;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // One path for the platform login and one for the card IoT login, so the same server
            // serves both modes.
            boolean isLogin = path.endsWith("/api/v1/Account/Login") || path.endsWith("/smart_device/login");
            byte[] body = (isLogin ? loginReply : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // CARDIOT off makes the manager use the server IP and port set below; the gateway test
        // turns it on itself.
        Setting.CARDIOT = false;
        CommunSettingBean commun = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        commun.setServerIP("http://127.0.0.1");
        commun.setServerPort(String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Resets the version the last test may have changed, and destroys the manager so no login
        // carries over.
        Const.appVersion = VersionConfigEnum.AppVersion.VERSION_ALL;
        LoginManager.getInstance().destroy();
    }

    /** Logs in and waits (at most 5 s) for the answer: "ok" or the failure message. */
    private Object login(String user, String password) throws InterruptedException {
        final Object[] result = new Object[1];
        LoginManager.getInstance().login(user, password, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object callbackData) {
                result[0] = "ok";
            }

            @Override
            public void callBackFail(Object callbackData) {
                result[0] = callbackData;
            }
        });
        // Up to 250 rounds of 20 ms, about 5 seconds; each round idles the main looper so
        // callbacks posted there run, and a null result means no callback came in time.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void loginKeepsTheUserAndLogoutForgetsIt() throws Exception {
        loginReply = "{\"retCode\":0,\"data\":{\"userId\":\"u1\",\"userName\":\"doc\",\"token\":\"t1\"}}";
        assertEquals("ok", login("doc", "secret"));
        LoginManager manager = LoginManager.getInstance();
        assertTrue(manager.checkLogin());
        assertEquals("u1", manager.getUserID());
        // The password given at login is kept in the saved login config.
        assertEquals("secret", manager.readConfigLoginUserConfig(RuntimeEnvironment.getApplication()).getPassword());
        assertTrue(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers().containsKey("doc"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After logout there is no login, no info bean and an empty saved user name.
        manager.loginOut(activity, false);
        assertFalse(manager.checkLogin());
        assertNull(manager.getLoginInfoBean());
        assertEquals("", manager.readConfigLoginUserConfig(activity).getUserName());
    }

    /** The server's refusal code is told in the app's words; no user is taken or remembered. */
    @Test
    public void refusedLoginLogsNobodyIn() throws Exception {
        loginReply = "{\"retCode\":12,\"reason\":\"wrong password\"}";
        // Refusal code 12 is reported as the app's server_pwd_incorrect text, not the server's
        // reason.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.main.R.string.server_pwd_incorrect), login("nurse", "bad"));
        assertEquals("", LoginManager.getInstance().getUserID());
        assertFalse(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers().containsKey("nurse"));
    }

    /** The gateway's built-in account logs in only when the card-IoT server takes it. */
    @Test
    public void gatewayAccountLogsInOnlyWhenTheServerTakesIt() throws Exception {
        Setting.CARDIOT = true;
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setCardioTServerIP("http://127.0.0.1");
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setCardioTServerPort(String.valueOf(server.getAddress().getPort()));
        // A card IoT refusal passes the server's message through unchanged and leaves the gateway
        // logged out.
        loginReply = "{\"code\":2001,\"message\":\"wrong account or password\"}";
        assertEquals("wrong account or password", login("WangGuanLePu", "+"));
        assertFalse(LoginManager.getInstance().checkLogin());
        assertFalse(LoginManager.getInstance().isGateWayLogin());

        // Code 1 logs the gateway account in and keeps the office id from data.
        loginReply = "{\"code\":1,\"data\":{\"officeId\":\"o1\",\"officeName\":\"Ward\",\"offices\":[]}}";
        assertEquals("ok", login("WangGuanLePu", "+"));
        assertTrue(LoginManager.getInstance().checkLogin());
        assertTrue(LoginManager.getInstance().isGateWayLogin());
        assertEquals("o1", LoginManager.getInstance().getOfficeId());
    }

    /** Without the server the full version may still be used; the online-only version may not. */
    @Test
    public void unreachableServerBlocksOnlyTheOnlineVersion() throws Exception {
        int closedPort;
        // Opening and closing a socket yields a local port with nothing listening, so the login
        // request cannot connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setServerPort(String.valueOf(closedPort));
        login("doc", "secret");
        // In the default full version the login still counts without the server.
        assertTrue(LoginManager.getInstance().checkLogin());

        // In the online-only version the same failure leaves no login and no info bean.
        Const.appVersion = VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL;
        login("doc", "secret");
        assertFalse(LoginManager.getInstance().checkLogin());
        assertNull(LoginManager.getInstance().getLoginInfoBean());
    }
}

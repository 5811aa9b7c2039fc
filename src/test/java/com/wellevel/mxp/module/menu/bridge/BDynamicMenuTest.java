package com.wellevel.mxp.module.menu.bridge;

import static org.junit.Assert.assertEquals;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The page's "BDynamicMenu" service: MDynamicMenu fetches the menu from the stand-in menu server
 * (hybridapp.xml dynamicMenu/menuUrl), called through the started app's JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BDynamicMenuTest {

    private __Template__ app;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        app = AppBridge.start();
    }

    /** Publishes the menu on the stand-in server, as its operator would. */
    private static void publish(String menu) throws Exception {
        // The address and path must match where the app's configuration sends its menu request.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18080/menu").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(menu.getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 answer means the menu was not stored, so the test fails here rather than
        // later.
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }

    @Test
    public void requestMenuReturnsTheServersMenu() throws Exception {
        String menu = "{\"items\":[{\"title\":\"홈\",\"url\":\"index.html\"}]}";
        publish(menu);
        // The menu comes back as the same text quoted as a JSON string, not as a parsed object.
        assertEquals(AppBridge.success("m1", JSONObject.quote(menu)), AppBridge.exec(app, "BDynamicMenu", "requestMenu", "m1", "[]"));
    }

    @Test
    public void anEmptyAnswerGivesTheFailMessage() throws Exception {
        // An empty body fails with status 8 and the load-failure text.
        publish("");
        assertEquals("javascript:mxpCore.callbackError('m2',{\"status\":8,\"message\":"
                + "\"The menu could not be loaded.\",\"keepCallback\":false});",
                AppBridge.exec(app, "BDynamicMenu", "requestMenu", "m2", "[]"));
    }

    @Test
    public void anEmptyMenuIsAPlainError() throws Exception {
        // The body "{}" gives status 9 with a plain Error, so it is kept apart from an empty
        // answer.
        publish("{}");
        assertEquals("javascript:mxpCore.callbackError('m3',{\"status\":9,\"message\":\"Error\",\"keepCallback\":false});",
                AppBridge.exec(app, "BDynamicMenu", "requestMenu", "m3", "[]"));
    }
}

/*
 * Starts the local server and the app before each test, then calls BAuthentication actions through
 * AppBridge.exec, passing one JSON object of fields as the argument array. A call that reaches the
 * server comes back as callbackSuccess with the server's response text and its HTTP code. The
 * tests also check that a refused login or an empty field leaves no state behind that would change
 * the next call's answer.
 */
package com.wellevel.mxp.module.auth.bridge;

import static org.junit.Assert.assertEquals;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The page's "BAuthentication" service: MAuthentication's key exchange and encrypted requests to
 * the stand-in authentication server, called through the started app's JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BAuthenticationTest {

    private __Template__ app;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        app = AppBridge.start();
    }

    /**
     * Wraps the fields object in a one-element JSON array, the argument form exec passes on to the
     * service.
     */
    private String call(String action, String id, String fields) throws Exception {
        return AppBridge.exec(app, "BAuthentication", action, id, "[" + fields + "]");
    }

    @Test
    public void registeredUserIsAuthenticatedAndAWrongPasswordRefusedWithoutBlockingTheNext() throws Exception {
        assertEquals(AppBridge.success("r", "{\"response\":\"registered kim\",\"responseCode\":200}"),
                call("registerUserInfo", "r", "{\"userId\":\"kim\",\"password\":\"pw 1\",\"name\":\"Kim\"}"));
        assertEquals(AppBridge.success("a1", "{\"response\":\"authenticated kim\",\"responseCode\":200}"),
                call("authenticateUser", "a1", "{\"userId\":\"kim\",\"password\":\"pw 1\"}"));
        // the server's refusal reaches the page as its HTTP code; only code 0 (nothing sent) is an error
        assertEquals(AppBridge.success("a2", "{\"response\":\"\",\"responseCode\":401}"),
                call("authenticateUser", "a2", "{\"userId\":\"kim\",\"password\":\"pw 2\"}"));
        // a refusal leaves the page's connection free for the next login
        assertEquals(AppBridge.success("a3", "{\"response\":\"authenticated kim\",\"responseCode\":200}"),
                call("authenticateUser", "a3", "{\"userId\":\"kim\",\"password\":\"pw 1\"}"));
    }

    @Test
    public void anEmptyFieldSendsNothingAndFails() throws Exception {
        // responseCode 0 is MAuthentication's default: nothing reached the server
        assertEquals("javascript:mxpCore.callbackError('e1',{\"status\":9,\"message\":"
                + "{\"response\":\"FFFF-FFFF-FFFF-FFFF\",\"responseCode\":0},\"keepCallback\":false});",
                call("registerUserInfo", "e1", "{\"userId\":\"lee\",\"password\":\"\"}"));
    }

    @Test
    public void anEmptyFieldAfterASuccessfulCallFailsInsteadOfRepeatingTheSuccess() throws Exception {
        // The expected tail after the callback id, shared by both failing calls.
        String nothingSent = "{\"status\":9,\"message\":"
                + "{\"response\":\"FFFF-FFFF-FFFF-FFFF\",\"responseCode\":0},\"keepCallback\":false});";
        assertEquals(AppBridge.success("r", "{\"response\":\"registered kim\",\"responseCode\":200}"),
                call("registerUserInfo", "r", "{\"userId\":\"kim\",\"password\":\"pw 1\"}"));
        assertEquals("javascript:mxpCore.callbackError('e1'," + nothingSent,
                call("registerUserInfo", "e1", "{\"userId\":\"lee\",\"password\":\"\"}"));
        assertEquals(AppBridge.success("a1", "{\"response\":\"authenticated kim\",\"responseCode\":200}"),
                call("authenticateUser", "a1", "{\"userId\":\"kim\",\"password\":\"pw 1\"}"));
        assertEquals("javascript:mxpCore.callbackError('e2'," + nothingSent,
                call("authenticateUser", "e2", "{\"userId\":\"kim\",\"password\":\"\"}"));
    }
}

/*
 * Robolectric tests that call the page's "Crypto" service through AppBridge.exec on a freshly
 * started app and check what the success callback carries. They cover local text, list and file
 * round trips, a failed decrypt under a different seed, and a remote key exchange against
 * StandInServer. ok() turns each callback's JavaScript into its "message" value. Every local test
 * calls initLocalObject before it encrypts. One test writes a changed hybridapp.xml to the files
 * dir and clears ConfigFactory's cached instance both before and after, so the app reads that
 * file.
 */
package com.wellevel.mxp.module.security.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvador.configuration.ConfigFactory;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The page's "Crypto" service (BSecurity over MSecurity and the crypto stand-in), called through
 * the web view's JS bridge of the started app; hybridapp.xml configures SEED/CBC/SHA-256.
 */
@RunWith(RobolectricTestRunner.class)
public class BSecurityTest {

    /**
     * Set by start() in each test; ok() sends every call to this app.
     */
    private __Template__ app;

    private void start() throws Exception {
        app = AppBridge.start();
    }

    /** The "message" of a success callback. */
    private Object ok(String action, String id, String args) throws Exception {
        // exec returns the JavaScript the bridge would load; the action name is the failure
        // message when nothing comes back.
        String js = AppBridge.exec(app, "Crypto", action, id, args);
        assertNotNull(action, js);
        assertTrue(js, js.startsWith("javascript:mxpCore.callbackSuccess('" + id + "',"));
        // Takes the text between the first comma and the last ')'. For example,
        // "javascript:mxpCore.callbackSuccess('e',{...});" yields "{...}". This works only because
        // the ids used here contain no comma.
        String json = js.substring(js.indexOf(',') + 1, js.lastIndexOf(')'));
        // The message may be the string "true", a JSONObject or a JSONArray, so callers cast it to
        // the type they expect.
        return new JSONObject(json).get("message");
    }

    private void localRoundTrip(String text) throws Exception {
        assertEquals("true", ok("initLocalObject", "i", "[\"seed 1\"]"));
        JSONObject enc = (JSONObject) ok("encryptLocalData", "e", "[" + JSONObject.quote(text) + ",\"ok\",\"no\"]");
        String cipher = enc.getString("data");
        assertTrue(enc.getBoolean("result"));
        // The length must be a multiple of 32 characters, which at two hex characters per byte
        // means whole 16-byte blocks.
        assertEquals(0, cipher.length() % 32);
        // The hex of the plain text must not appear, so the data was not merely hex-encoded.
        assertFalse(cipher.contains(toHex(text)));
        JSONObject dec = (JSONObject) ok("decryptLocalData", "d", "[\"" + cipher + "\",\"\",\"ok\",\"no\"]");
        // The whole object is compared as a string, so the check also depends on the order in
        // which the result's keys are written.
        assertEquals("{\"data\":" + JSONObject.quote(text) + ",\"result\":true,\"successCallBack\":\"ok\",\"failCallBack\":\"no\"}",
                dec.toString());
    }

    @Test
    public void localDataRoundTripWithTheConfiguredSeedCbc() throws Exception {
        start();
        // The Korean characters encode as several UTF-8 bytes each, and the text is longer than
        // one 16-byte block.
        localRoundTrip("Plain text: 한글 and more than one block");
        // The list call answers with an array of cipher texts, one per input, in order.
        JSONObject enc = (JSONObject) ok("encryptLocalDataList", "el", "[[\"one\",\"two\"],\"ok\",\"no\"]");
        JSONArray list = enc.getJSONArray("data");
        assertEquals("[\"one\",\"two\"]", ((JSONObject) ok("decryptLocalDataList", "dl",
                "[" + list + ",\"\",\"ok\",\"no\"]")).getJSONArray("data").toString());
        // A single element of the encrypted list decrypts on its own through the no-key action.
        assertEquals("one", ((JSONObject) ok("decryptLocalDataNoKey", "dn",
                "[\"" + list.getString(0) + "\",\"ok\",\"no\"]")).getString("data"));
    }

    @Test
    public void localDataRoundTripWithAesEcbFromAnUpdatedConfiguration() throws Exception {
        // a configuration file in the files dir takes the asset's place (as a patch delivers it)
        File updated = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hybridapp.xml");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("hybridapp.xml")) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Swaps the cipher and mode ids in a copy of the asset, so the app runs AES/ECB
            // instead of SEED/CBC.
            Files.write(updated.toPath(), xml.replace("CIPHER_ID_SEED", "CIPHER_ID_AES")
                    .replace("MODE_ID_CBC", "MODE_ID_ECB").getBytes(StandardCharsets.UTF_8));
        }
        // Clears the cached configuration so that getInstance reads the file just written, not one
        // cached earlier.
        ReflectionHelpers.setStaticField(ConfigFactory.class, "instance", null);
        try {
            start();
            // Confirms that the updated file, not the asset, is the one the app loaded.
            assertEquals("CIPHER_ID_AES", ConfigFactory.getInstance(app).getPluginProperty("security", "algorithm"));
            localRoundTrip("AES in ECB: 16 bytes!");
        } finally {
            // Removes the override and the cached configuration so later tests see the asset's
            // SEED/CBC again.
            updated.delete();
            ReflectionHelpers.setStaticField(ConfigFactory.class, "instance", null);
        }
    }

    @Test
    public void decryptingUnderAnotherKeyGivesTheFailResult() throws Exception {
        start();
        ok("initLocalObject", "i1", "[\"first seed\"]");
        String cipher = ((JSONObject) ok("encryptLocalData", "e", "[\"secret\",\"ok\",\"no\"]")).getString("data");
        // Re-initialising with another seed changes the key, so the earlier cipher text no longer
        // decrypts.
        ok("initLocalObject", "i2", "[\"second seed\"]");
        Object dec = ok("decryptLocalData", "d", "[\"" + cipher + "\",\"\",\"ok\",\"no\"]");
        // On failure the result is false and has no "data" key at all.
        assertEquals("{\"result\":false,\"successCallBack\":\"ok\",\"failCallBack\":\"no\"}", dec.toString());
    }

    @Test
    public void fileEncryptedAndDecryptedBack() throws Exception {
        start();
        ok("initLocalObject", "i", "[null]");
        File dir = app.getFilesDir();
        // 3060 splits as 1024 + 1024 + 1012, and padding the last 1012 bytes by 12 gives the 3072
        // checked below.
        byte[] plain = new byte[3060]; // two 1024-byte chunks, then a last one that pads to 1024
        for (int i = 0; i < plain.length; i++) {
            // i * 7 wraps modulo 256, so the file holds varied bytes rather than zeros.
            plain[i] = (byte) (i * 7);
        }
        File in = new File(dir, "plain.bin");
        File enc = new File(dir, "plain.enc");
        File out = new File(dir, "plain.out");
        Files.write(in.toPath(), plain);
        // The result carries a "key" that decryptLocalFile must receive back.
        JSONObject e = (JSONObject) ok("encryptLocalFile", "fe",
                "[" + JSONObject.quote(in.getPath()) + "," + JSONObject.quote(enc.getPath()) + ",\"ok\"]");
        assertTrue(e.getBoolean("result"));
        assertEquals(3072, enc.length());
        JSONObject d = (JSONObject) ok("decryptLocalFile", "fd", "[" + JSONObject.quote(enc.getPath()) + ","
                + JSONObject.quote(out.getPath()) + "," + JSONObject.quote(e.getString("key")) + ",\"ok\"]");
        assertEquals("{\"result\":true,\"successCallBack\":\"ok\"}", d.toString());
        assertArrayEquals(plain, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void remoteKeyExchangeWithTheServerThenRoundTrip() throws Exception {
        // The server is started before the app, so initRemoteObject has something to exchange keys
        // with.
        StandInServer.start();
        start();
        // The arguments are a null first argument and an object holding an "X-App" header.
        assertEquals("true", ok("initRemoteObject", "r", "[null,{\"X-App\":\"hangou8\"}]"));
        String cipher = (String) ok("encryptRemoteData", "re", "[\"to the server\"]");
        assertNotNull(cipher);
        assertFalse(cipher.isEmpty());
        assertEquals("to the server", ok("decryptRemoteData", "rd", "[\"" + cipher + "\"]"));
        // For a list, the remote encrypt answers with a JSONArray rather than an object.
        JSONArray list = (JSONArray) ok("encryptRemoteDataList", "rel", "[[\"a\",\"b\"]]");
        assertEquals("[\"a\",\"b\"]", ok("decryptRemoteDataList", "rdl", "[" + list + "]").toString());
    }

    /**
     * Writes each UTF-8 byte as two upper-case hex digits. Masking with 0xff keeps negative bytes
     * positive, so -1 becomes "FF".
     */
    private static String toHex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}

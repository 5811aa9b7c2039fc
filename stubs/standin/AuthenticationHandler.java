/*
 * Stand-in for the authentication server (hybridapp.xml plugin "authentication": registServerUrl,
 * loginServerUrl), a role of StandInServer under /auth/. It keeps the registered users in memory.
 * A request body is the hex of "key=value;key=value;" encrypted with the session key of the last
 * key exchange (KeyExchangeHandler) in SEED/CBC, the cipher the app's "security" plugin names.
 * POST /auth/register -> stores the fields under userId (a new registration replaces the old one);
 *                        200 "registered <userId>", 400 without userId and password.
 * POST /auth/login    -> 200 "authenticated <userId>" when userId and password match a registered
 *                        user, 401 when they do not.
 * A body that the session key does not decrypt gets 400.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class AuthenticationHandler implements HttpHandler {

    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            KeyExchangeHandler.reply(exchange, 404, "");
            return;
        }
        Map<String, String> fields;
        try {
            fields = fields(decrypt(new String(KeyExchangeHandler.readAll(exchange.getRequestBody()),
                    StandardCharsets.ISO_8859_1).trim()));
        } catch (Exception e) {
            KeyExchangeHandler.reply(exchange, 400, "request not readable");
            return;
        }
        String userId = fields.get("userId");
        String password = fields.get("password");
        if (path.endsWith("/register")) {
            if (userId == null || password == null) {
                KeyExchangeHandler.reply(exchange, 400, "userId and password needed");
            } else {
                users.put(userId, fields);
                KeyExchangeHandler.reply(exchange, 200, "registered " + userId);
            }
        } else if (path.endsWith("/login")) {
            Map<String, String> user = userId == null ? null : users.get(userId);
            if (user != null && user.get("password").equals(password)) {
                KeyExchangeHandler.reply(exchange, 200, "authenticated " + userId);
            } else {
                KeyExchangeHandler.reply(exchange, 401, "");
            }
        } else {
            KeyExchangeHandler.reply(exchange, 404, "");
        }
    }

    /** The plain text of a hex body under the first 16 bytes of the session key (zero IV, PKCS#7). */
    private String decrypt(String hex) throws Exception {
        byte[] key = new byte[16];
        System.arraycopy(KeyExchangeHandler.sessionKey, 0, key, 0, key.length);
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), new byte[16]));
        byte[] in = KeyExchangeHandler.fromHex(hex);
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        return new String(out, 0, n, StandardCharsets.UTF_8);
    }

    /** "a=1;b=2;" as a map. */
    private static Map<String, String> fields(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}

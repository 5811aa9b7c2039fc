/*
 * Stand-in for the security key-exchange server (hybridapp.xml plugin "security": publickeyServer,
 * symmetrickeyServer), a role of StandInServer under /security/.
 * GET  /security/publickey    -> 200, the server's RSA public key (1024-bit, X.509 DER) as hex.
 * POST /security/symmetrickey -> body: hex of the RSAES-OAEP (SHA-1) encrypted session key; 200 "OK"
 *                                when the server's private key decrypts it, 400 when it does not.
 * The session key of the last exchange is kept for the roles that read requests encrypted with it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class KeyExchangeHandler implements HttpHandler {

    private final KeyPair keyPair;

    /** The session key the app posted last (raw bytes), null before any exchange. */
    static volatile byte[] sessionKey;

    KeyExchangeHandler() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && path.endsWith("/publickey")) {
            reply(exchange, 200, toHex(keyPair.getPublic().getEncoded()));
        } else if ("POST".equals(method) && path.endsWith("/symmetrickey")) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1).trim();
            try {
                Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
                oaep.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                sessionKey = oaep.doFinal(fromHex(body));
                reply(exchange, 200, "OK");
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                reply(exchange, 400, "session key not readable");
            }
        } else {
            reply(exchange, 404, "");
        }
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

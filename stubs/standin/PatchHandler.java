/*
 * Stand-in for the resource patch server (ResourcePatchManager.requestPatchInfo/postPatchRequest and
 * the patch downloads), which can't be had here. POST /patch answers the check with the patches of
 * the folder newer than the client's currentPatchVersion; GET /patch/<name> serves one of them in
 * FileCipher's format.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class PatchHandler implements HttpHandler {

    /**
     * The published patches, one file each, named by version: <version>.zip (a zip of the changed
     * www files, encrypted when served) or <version>.enc (already in FileCipher's format, served as
     * it is). None while null.
     */
    public static volatile File folder;

    private static final int CHUNK = 1048576;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/patch".length());
            if ("POST".equals(exchange.getRequestMethod()) && name.isEmpty()) {
                JSONObject request = new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
                String current = request.optString("currentPatchVersion", "0");
                JSONArray list = new JSONArray();
                for (String patch : patches()) {
                    if (compare(version(patch), current) > 0) {
                        list.put(new JSONObject().put("patchName", patch).put("patchVersion", version(patch))
                                .put("patchUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/patch/" + patch));
                    }
                }
                JSONObject appPatch = new JSONObject().put("patchCount", String.valueOf(list.length()))
                        .put("patchInformation", list);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, new JSONObject().put("body", new JSONObject().put("appPatch", appPatch))
                        .toString().getBytes("UTF-8"));
            } else if ("GET".equals(exchange.getRequestMethod()) && patches().contains(name.substring(1))) {
                byte[] file = Files.readAllBytes(new File(folder, name.substring(1)).toPath());
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name.substring(1) + "\"");
                send(exchange, 200, name.endsWith(".zip") ? encrypt(file) : file);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The folder's patch files, oldest version first. */
    static List<String> patches() {
        List<String> names = new ArrayList<String>();
        String[] files = folder == null ? null : folder.list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].matches("\\d+(\\.\\d+)*\\.(zip|enc)")) {
                names.add(files[i]);
            }
        }
        Collections.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return PatchHandler.compare(version(a), version(b));
            }
        });
        return names;
    }

    private static String version(String patch) {
        return patch.substring(0, patch.lastIndexOf('.'));
    }

    /** Compares dotted versions part by part ("1.10" after "1.9"); a part that is no number counts 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** FileCipher's format: 3 random bytes, the 16-byte AES key, 1 random byte, then per chunk its length and AES/ECB/PKCS5Padding of it. */
    private static byte[] encrypt(byte[] zip) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        byte[] fill = new byte[4];
        random.nextBytes(key);
        random.nextBytes(fill);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(fill, 0, 3);
        out.write(key);
        out.write(fill, 3, 1);
        for (int at = 0; at < zip.length; at += CHUNK) {
            byte[] block = aes.doFinal(zip, at, Math.min(CHUNK, zip.length - at));
            out.writeInt(block.length);
            out.write(block);
        }
        return bytes.toByteArray();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

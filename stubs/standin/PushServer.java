/*
 * Stand-in for the vendor's push server (the "third server" of MPushNotification and DeviceUnregister),
 * which can't be had here. Under /push on StandInServer:
 *   POST /push/device                                   device registration (serviceId, deviceId, deviceToken, ...):
 *                                                       recorded; answers the feedback URL on this server, or an
 *                                                       "error" when the device id or token is missing;
 *   PUT  /push/device/Notification/Unregistration/<id>  drops the recorded registrations of service <id>;
 *   POST /push/feedback                                 opened-push feedback: each entry of "feedback" is recorded
 *                                                       with the request's deviceId and appId.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class PushServer implements HttpHandler {
    private static final String UNREGISTRATION = "/push/device/Notification/Unregistration/";

    /** The registrations received, as the app sent them. */
    public static final List<JSONObject> registrations = new CopyOnWriteArrayList<JSONObject>();
    /** The feedback entries received, each with the request's deviceId and appId. */
    public static final List<JSONObject> feedback = new CopyOnWriteArrayList<JSONObject>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            if ("POST".equals(method) && path.equals("/push/device")) {
                JSONObject registration = new JSONObject(body(exchange));
                if (registration.optString("deviceId").isEmpty() || registration.optString("deviceToken").isEmpty()) {
                    answer.put("error", new JSONObject().put("code", 400).put("message", "deviceId and deviceToken are required"));
                } else {
                    registrations.add(registration);
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    answer.put("feedback-url", "http://" + host + "/push/feedback");
                }
            } else if ("PUT".equals(method) && path.startsWith(UNREGISTRATION)) {
                String serviceId = path.substring(UNREGISTRATION.length());
                for (JSONObject registration : registrations) {
                    if (serviceId.equals(registration.optString("serviceId"))) {
                        registrations.remove(registration);
                    }
                }
            } else if ("POST".equals(method) && path.equals("/push/feedback")) {
                JSONObject request = new JSONObject(body(exchange));
                JSONArray entries = request.getJSONArray("feedback");
                for (int i = 0; i < entries.length(); i++) {
                    feedback.add(entries.getJSONObject(i).put("deviceId", request.optString("deviceId"))
                            .put("appId", request.optString("appId")));
                }
                answer.put("received", entries.length());
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0;) {
                buffer.write(chunk, 0, n);
            }
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}

/*
 * Stand-in for the app-update server (BAppUpdate's PatchInfoRequest), which can't be had here.
 * POST /appupdate answers whether an app version newer than the client's appVersion is published.
 */
package standin;

import java.io.IOException;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class AppUpdateHandler implements HttpHandler {

    /** The newest published version of the app; none while null. */
    public static volatile String latestVersion;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(PatchHandler.read(exchange.getRequestBody()), "UTF-8"));
            String client = request.optString("appVersion", "0");
            String latest = latestVersion;
            boolean newer = latest != null && PatchHandler.compare(latest, client) > 0;
            JSONObject reply = new JSONObject().put("appId", request.optString("appId"))
                    .put("appVersion", client).put("updateAvailable", newer);
            if (newer) {
                reply.put("latestVersion", latest);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            PatchHandler.send(exchange, 200, reply.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            PatchHandler.send(exchange, 400, String.valueOf(e).getBytes("UTF-8"));
        }
    }
}

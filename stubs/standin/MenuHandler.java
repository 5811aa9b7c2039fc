/*
 * Stand-in for the dynamic menu server (hybridapp.xml plugin "dynamicMenu": menuUrl), a role of
 * StandInServer under /menu. It serves the menu last published to it.
 * POST /menu -> body: the menu (JSON text) to publish, stored as sent (an empty body withdraws it); 200.
 * GET  /menu -> 200, the published menu, empty while none is published.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class MenuHandler implements HttpHandler {

    private volatile String menu = "";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if ("POST".equals(method)) {
            menu = new String(KeyExchangeHandler.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            KeyExchangeHandler.reply(exchange, 200, "");
        } else if ("GET".equals(method)) {
            KeyExchangeHandler.reply(exchange, 200, menu);
        } else {
            KeyExchangeHandler.reply(exchange, 404, "");
        }
    }
}

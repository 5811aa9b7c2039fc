/*
 * Stand-in for the app's servers, which can't be had here: a small HTTP server on 127.0.0.1 that
 * does their work (each role in its own handler class beside this one). The tests and the start
 * command start it; assets/hybridapp.xml points the app's server URLs at it.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public final class StandInServer {
    /** The port that the URLs in assets/hybridapp.xml name. */
    public static final int PORT = 18080;

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once per process; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        // each role's handler: server.createContext("/path", new RoleHandler());
        server.createContext("/security/", new KeyExchangeHandler());
        server.createContext("/auth/", new AuthenticationHandler());
        server.createContext("/menu", new MenuHandler());
        server.createContext("/push", new PushServer());
        server.createContext("/patch", new PatchHandler());
        server.createContext("/appupdate", new AppUpdateHandler());
        server.start();
    }
}

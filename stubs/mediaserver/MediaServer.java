/*
 * Stand-in for the tour's media server: a small static file server (JDK HttpServer) over
 * stubs/media, on localhost. The sample tour's sources point at it (http://localhost:8765/...).
 */
package mediaserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MediaServer {

    public static final int PORT = 8765;

    private final HttpServer server;

    /** Serves the files of folder under http://localhost:PORT/. */
    public MediaServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
    }

    public MediaServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}

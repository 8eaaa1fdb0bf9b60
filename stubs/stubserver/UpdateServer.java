/*
 * Stand-in for the app's update and download server, which can't be had here: a small HTTP
 * server on localhost that serves the files of one folder by the request's path, and a 404 for
 * a missing one. It also answers requests sent to it as a proxy (absolute addresses), so the
 * app's own addresses reach it when the JVM's http.proxyHost/http.proxyPort point at it.
 * Run: java stubs/stubserver/UpdateServer.java stubs/stubserver/www 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class UpdateServer {

    public static HttpServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on " + server.getAddress());
    }
}

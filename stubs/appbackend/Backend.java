/*
 * Stand-in for the app's backend, www.app-backend.example (it can't be had here): serves the plain
 * .txt files of a folder over HTTP, 404 for any other path. The hosts file beside it points the
 * backend's host name at this machine (-Djdk.net.hosts.file, set for the tests in pom.xml).
 * Run: java -cp target/classes appbackend.Backend [folder, default stubs/appbackend/www] [port, default 80]
 */
package appbackend;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class Backend {

    public static HttpServer avvia(final File cartella, int porta) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(porta), 0);
        server.createContext("/", exchange -> {
            File file = new File(cartella, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        avvia(new File(args.length > 0 ? args[0] : "stubs/appbackend/www"), args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }
}

/*
 * STAND-IN SERVER, for trying the program on this machine. It replaces the program's own servers,
 * which cannot be had here:
 *   - the licence server on bubblechart.example (/licence?key=...): it refuses every key;
 *   - the download server downloads.example: /version.txt answers the version named on the
 *     command line, and /dictionaries/<file> sends that file from the folder named on it.
 * The program reaches it as its HTTP proxy, so no address in the program changes:
 *   java stubs/StandInServer.java PORT DICTIONARY_FOLDER VERSION
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar target/open-mind.jar
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dictionaries = Paths.get(args[1]).toAbsolutePath().normalize();
        String version = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // As a proxy it is sent whole URLs; only their paths matter here.
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            byte[] body;
            if (path.equals("/licence")) {
                body = "refused".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/version.txt")) {
                body = version.getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = path.startsWith("/dictionaries/")
                        ? dictionaries.resolve(path.substring("/dictionaries/".length())).normalize() : null;
                if (file != null && file.startsWith(dictionaries) && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                } else {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Stand-in server listening on 127.0.0.1:" + port);
    }
}

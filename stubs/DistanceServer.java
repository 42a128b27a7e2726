/*
 * Stand-in for the distance server, which can't be had here. It answers both of the app's names
 * (distance-api.example and app-backend.example, pointed at this machine by stubs/hosts) over
 * HTTPS on port 443 of the loopback address:
 *   POST /1.0/distance?distance=N adds N to a running total, which starts at 0;
 *   GET /1.0/distance/total answers {"total": <that total>}.
 * Run: java stubs/DistanceServer.java <PKCS12 key store> <password>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DistanceServer {
    private static double total = 0;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/1.0/distance", DistanceServer::handle);
        server.start();
        System.out.println("DistanceServer: listening on 443");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if (request.equals("GET /1.0/distance/total")) {
            body = "{\"total\": " + total + "}";
        } else if (request.equals("POST /1.0/distance")) {
            // The parameters come in the query; the body repeats them, whatever its encoding header says.
            exchange.getRequestBody().readAllBytes();
            try {
                total += Double.parseDouble(parameter(exchange.getRequestURI().getQuery(), "distance"));
                body = "{\"total\": " + total + "}";
            } catch (NullPointerException | NumberFormatException e) {
                status = 400;
                body = "no distance";
            }
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}

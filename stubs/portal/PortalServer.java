/*
 * Stand-in for the blood-donation portal, which can't be reached here: a small HTTP server on this
 * machine that answers GET Home/GetUserInfos/?Cod=N as the portal does, the user's JSON object
 * written as a JSON string. Each user is read from N.json in the folder it is given; an unknown
 * code answers the JSON string "null".
 * Start: java stubs/portal/PortalServer.java <folder> <port>, then point Global.UrlRoot at
 * http://localhost:<port>/
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PortalServer {

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Home/GetUserInfos/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String code = query != null && query.startsWith("Cod=") ? query.substring(4) : "";
                File user = new File(folder, code + ".json");
                String json = code.matches("\\d+") && user.isFile()
                        ? new String(Files.readAllBytes(user.toPath()), StandardCharsets.UTF_8).replaceAll("[\r\n]", "")
                        : "null";
                byte[] body = ("\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("portal stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }
}

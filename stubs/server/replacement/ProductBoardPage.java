// Replacement for the product board site (a third-party web page that can't be had here): the
// page the app's web view loads, served by the API server on this machine.
package replacement;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class ProductBoardPage {
    static void register(HttpServer http) {
        http.createContext("/feature-requests/", exchange -> {
            byte[] page = "<html><body><h1>Feature requests</h1></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
    }
}

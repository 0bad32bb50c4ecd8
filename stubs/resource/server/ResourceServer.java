// Stand-in for the maker's download servers behind the *.example URLs (configs and packs of
// stickers, spirals, fonts, tattoos, shape frames, filters, scenes and web backgrounds): a static
// file server on this machine, over plain HTTP, serving the folder files/ beside this class by
// path, whatever the host. The setting resource.server points the *.example hosts at it (OkGo).
package resource.server;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class ResourceServer {
    public static final File FILES = new File("stubs/resource/server/files");
    private static HttpServer server;

    /**
     * Serves the folder on a free port of this machine, once, and points the *.example hosts at
     * it; returns its address.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = serve(0);
        }
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(OkGo.SERVER_SETTING, address);
        return address;
    }

    public static HttpServer serve(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ResourceServer::handle);
        http.start();
        return http;
    }

    /**
     * A file answers with its bytes. A folder answers with a JSON array of the names of its files
     * that contain the query's q (all without one): the web background search.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        File file = new File(FILES, exchange.getRequestURI().getPath());
        byte[] body = new byte[0];
        int code = 200;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (file.isDirectory()) {
            String query = exchange.getRequestURI().getRawQuery();
            String word = query != null && query.startsWith("q=")
                    ? URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT) : "";
            StringBuilder json = new StringBuilder("[");
            String[] names = file.list();
            Arrays.sort(names);
            for (String name : names) {
                if (name.toLowerCase(Locale.ROOT).contains(word)) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(name).append('"');
                }
            }
            body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves on the given port (8808 without one) until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8808;
        serve(port);
        System.out.println("Serving " + FILES + " at http://127.0.0.1:" + port
                + "; run the app with -D" + OkGo.SERVER_SETTING + "=http://127.0.0.1:" + port);
    }
}

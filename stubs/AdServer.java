// A stand-in for the ad service, which can't be had here: not the real service, just enough of it
// for the kit to run. Run it as `java stubs/AdServer.java PORT DIR` and make it the app's HTTP
// proxy (http.proxyHost 127.0.0.1, http.proxyPort PORT), so the kit's own URLs stay as they are.
// A POST to .../ads.svc/goi/ or .../ads.svc/gvli/ gets DIR/goi.xml or DIR/gvli.xml; a GET gets the
// DIR file named by the URL's last path segment, or 404; any other POST (a report) gets 200 and
// one printed line: its path and form fields.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    /** Each report received, as printed: "path field=value&...". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    final HttpServer server;
    final File dir;

    public AdServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replace("/", "");
        File file;
        if (exchange.getRequestMethod().equals("GET")) {
            file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        } else if (path.endsWith("ads.svc/goi/") || path.endsWith("ads.svc/gvli/")) {
            file = new File(dir, name + ".xml");
        } else {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = path + " " + URLDecoder.decode(form, StandardCharsets.UTF_8);
            reports.add(line);
            System.out.println(line);
            file = null;
        }
        byte[] body = file == null ? new byte[0] : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new AdServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad service stand-in on 127.0.0.1:" + args[0] + ", serving " + args[1]);
    }
}

/*
 * Stand-in for the maker's update and feedback server, which can't be had here. On 127.0.0.1
 * port 80 (stubs/hosts maps the app's server names there) it serves:
 *   GET  /recording.xml           the version XML, with the version name and force flag given
 *   GET  /update.apk              the file given, which the XML's Url names (404 once it is
 *                                 gone; with no Content-Length while chunked is set)
 *   POST /index.php/index/index   feedback {"datas":{"id","intro","model","system"}}: kept, and
 *                                 answered 1 when it holds a non-empty intro, else 0
 * Start: java stubs/vendor/VendorServer.java <versionName> <forceupdate 0|1> <file>
 */
package vendor;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class VendorServer {
    private static final Pattern INTRO = Pattern.compile("\"datas\"\\s*:\\s*\\{.*\"intro\"\\s*:\\s*\"[^\"]", Pattern.DOTALL);
    /** The feedback bodies received, oldest first. */
    public final List<String> feedbacks = new CopyOnWriteArrayList<>();
    /** Whether /update.apk is sent in chunks, with no Content-Length. */
    public volatile boolean chunked;
    private final HttpServer server;

    public VendorServer(String versionName, boolean forceUpdate, Path file) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        String xml = "<Version><VersionName>" + versionName + "</VersionName>"
                + "<Url>http://setup.vendor.example/update.apk</Url>"
                + "<forceupdate>" + (forceUpdate ? 1 : 0) + "</forceupdate></Version>";
        server.createContext("/recording.xml", exchange -> answer(exchange, xml.getBytes(UTF_8), false));
        server.createContext("/update.apk", exchange -> {
            if (Files.exists(file)) {
                answer(exchange, Files.readAllBytes(file), chunked);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.createContext("/index.php/index/index", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            feedbacks.add(body);
            System.out.println("feedback: " + body);
            answer(exchange, (INTRO.matcher(body).find() ? "1" : "0").getBytes(UTF_8), false);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, byte[] body, boolean chunked) throws IOException {
        exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new VendorServer(args[0], "1".equals(args[1]), Paths.get(args[2]));
        System.out.println("Serving on 127.0.0.1:80");
    }
}

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stand-in for the analytics collection server: answers GET /cds/1x1.png?<record> with 200 and
 * prints each record it receives as one line of its decoded key=value pairs.
 * Run: java stubs/Collector.java [port], port 6699 by default, on 127.0.0.1.
 */
public class Collector {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6699;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cds/1x1.png", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            StringBuilder record = new StringBuilder("record:");
            for (String pair : (query == null ? "" : query).split("&")) {
                record.append(' ').append(URLDecoder.decode(pair, "UTF-8"));
            }
            System.out.println(record);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("collector listening on http://127.0.0.1:" + port + "/cds/1x1.png?");
    }
}

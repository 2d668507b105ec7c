/*
 * Stand-in, for runs on this machine, for the two outside servers the app calls:
 *  - the elevation API (ElevationService): GET /json?locations=LAT,LON&key=K answers
 *    {"results":[{"elevation":E}]}, E being the elevation of the nearest place in the table named
 *    on the command line;
 *  - the quotation server (QuotationService): POST /index.php appends the request's JSON body as
 *    one line to the file named on the command line and answers {"status":"received","request":N}.
 * Run with the JDK alone: java stubs/server/StubServer.java [port] [elevation table] [request file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class StubServer {

    private static final List<double[]> places = new ArrayList<>();

    private static int requests;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path table = Path.of(args.length > 1 ? args[1] : "stubs/server/elevations.csv");
        Path requestFile = Path.of(args.length > 2 ? args[2] : "quotations.log");
        for (String line : Files.readAllLines(table)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(",");
            places.add(new double[]{Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), Double.parseDouble(fields[2])});
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/json", exchange -> {
            String[] location = parameter(exchange.getRequestURI().getRawQuery(), "locations").split(",");
            try {
                double elevation = nearestElevation(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
                answer(exchange, 200, "{\"results\":[{\"elevation\":" + elevation + "}],\"status\":\"OK\"}");
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                answer(exchange, 400, "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
            }
        });
        server.createContext("/index.php", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"status\":\"method not allowed\"}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('\n', ' ');
            int number;
            synchronized (StubServer.class) {
                Files.writeString(requestFile, body + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                number = ++requests;
            }
            answer(exchange, 200, "{\"status\":\"received\",\"request\":" + number + "}");
        });
        server.start();
        System.out.println("Stub server on http://localhost:" + port + "/ (requests go to " + requestFile + ")");
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The elevation of the table's place nearest to the point, by distance on the sphere. */
    private static double nearestElevation(double lat, double lon) {
        double best = Double.MAX_VALUE;
        double elevation = 0;
        for (double[] place : places) {
            double dLat = Math.toRadians(place[0] - lat);
            double dLon = Math.toRadians(place[1] - lon) * Math.cos(Math.toRadians((place[0] + lat) / 2));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                elevation = place[2];
            }
        }
        return elevation;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

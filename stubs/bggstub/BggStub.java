/*
 * Stand-in for BoardGameGeek's XML API, the one outside server that LudoMe calls. It answers the
 * two requests that UrlGenerator builds, on 127.0.0.1, from a data file read on every request:
 *   GET /xmlapi/collection/<user>?own=1   the games the user owns, or a short error reply;
 *   GET /xmlapi/boardgame/<id>,<id>,...   the details of those games, in the order asked for;
 *   GET <a thumbnail path of a game>       the placeholder image stubs/bgg-thumbnail.png.
 * Start it with: java stubs/bggstub/BggStub.java <port, 0 for a free one> [data file]
 * and point the app at it with -Dludome.bgg=http://127.0.0.1:<port>.
 */
package bggstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BggStub {

    /** The one image served for every game's thumbnail, relative to the working directory. */
    static final Path THUMBNAIL = Paths.get("stubs", "bgg-thumbnail.png");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/bgg-data.txt");
        HttpServer server = start(port, data);
        System.out.println("BGG stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one (see getAddress()). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The user name is taken from the last path segment, and the query string is never read.
        // The stub therefore answers a request without own=1 exactly as one with it, returning
        // every game listed for the user, whereas BGG's own=1 limits the reply to owned games.
        server.createContext("/xmlapi/collection/", exchange -> {
            String user = lastSegment(exchange);
            reply(exchange, collection(user, read(dataFile), "//" + exchange.getRequestHeaders().getFirst("Host")));
        });
        server.createContext("/xmlapi/boardgame/", exchange -> {
            List<String> ids = new ArrayList<>();
            for (String id : lastSegment(exchange).split(",")) {
                if (!id.isEmpty()) ids.add(id);
            }
            reply(exchange, details(ids, read(dataFile)));
        });
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (read(dataFile).games.values().stream().anyMatch(game -> game[2].equals(path))) {
                reply(exchange, "image/png", Files.readAllBytes(THUMBNAIL));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void reply(HttpExchange exchange, String xml) throws IOException {
        reply(exchange, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data file: users by name, each with its owned games, and games by id. */
    static class Data {
        final Map<String, List<String[]>> users = new LinkedHashMap<>();
        final Map<String, String[]> games = new LinkedHashMap<>();
    }

    static Data read(Path file) throws IOException {
        Data data = new Data();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("user ")) {
                String[] words = line.split("\\s+");
                List<String[]> owned = new ArrayList<>();
                for (int i = 2; i < words.length; i++) {
                    owned.add(words[i].split(":"));  // id, plays, rating
                }
                data.users.put(words[1], owned);
            } else if (line.startsWith("game ")) {
                String[] fields = line.substring(5).split("\\|");
                for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
                data.games.put(fields[0], fields);
            }
        }
        return data;
    }

    static String collection(String user, Data data, String thumbnailHost) {
        List<String[]> owned = data.users.get(user);
        if (owned == null) {
            return "<errors><error><message>Invalid username specified</message></error></errors>";
        }
        StringBuilder xml = new StringBuilder("<items totalitems=\"" + owned.size() + "\">\n");
        for (String[] entry : owned) {
            String[] game = data.games.get(entry[0]);
            String[] players = game[3].split("-");
            String[] time = game[4].split("-");
            xml.append("  <item objecttype=\"thing\" objectid=\"").append(entry[0]).append("\" subtype=\"boardgame\">\n")
               .append("    <name sortindex=\"1\">").append(escape(game[1])).append("</name>\n")
               .append("    <thumbnail>").append(thumbnailHost).append(game[2]).append("</thumbnail>\n")
               .append("    <stats minplayers=\"").append(players[0]).append("\" maxplayers=\"").append(players[1])
               .append("\" minplaytime=\"").append(time[0]).append("\" maxplaytime=\"").append(time[1]).append("\">\n")
               .append("      <rating value=\"").append(entry[2]).append("\"/>\n")
               .append("    </stats>\n")
               .append("    <numplays>").append(entry[1]).append("</numplays>\n")
               .append("  </item>\n");
        }
        return xml.append("</items>\n").toString();
    }

    static String details(List<String> ids, Data data) {
        StringBuilder xml = new StringBuilder("<boardgames>\n");
        for (String id : ids) {
            String[] game = data.games.get(id);
            xml.append("  <boardgame objectid=\"").append(id).append("\">\n");
            if (game == null) {
                xml.append("    <error message=\"Item not found\"/>\n  </boardgame>\n");
                continue;
            }
            xml.append("    <name primary=\"true\">").append(escape(game[1])).append("</name>\n");
            for (String category : game[6].split(";")) {
                xml.append("    <boardgamecategory>").append(escape(category)).append("</boardgamecategory>\n");
            }
            if (!game[7].equals("-")) {
                xml.append("    <boardgameexpansion objectid=\"").append(game[7]).append("\" inbound=\"true\">")
                   .append(escape(data.games.get(game[7])[1])).append("</boardgameexpansion>\n");
            }
            xml.append("    <poll name=\"suggested_numplayers\" title=\"User Suggested Number of Players\">\n");
            for (String result : game[8].split("\\s+")) {
                String[] countAndVotes = result.split("=");
                String[] votes = countAndVotes[1].split("/");
                xml.append("      <results numplayers=\"").append(countAndVotes[0]).append("\">\n")
                   .append("        <result value=\"Best\" numvotes=\"").append(votes[0]).append("\"/>\n")
                   .append("        <result value=\"Recommended\" numvotes=\"").append(votes[1]).append("\"/>\n")
                   .append("        <result value=\"Not Recommended\" numvotes=\"").append(votes[2]).append("\"/>\n")
                   .append("      </results>\n");
            }
            xml.append("    </poll>\n")
               .append("    <statistics page=\"1\">\n      <ratings>\n")
               .append("        <averageweight>").append(game[5]).append("</averageweight>\n")
               .append("      </ratings>\n    </statistics>\n")
               .append("  </boardgame>\n");
        }
        return xml.append("</boardgames>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

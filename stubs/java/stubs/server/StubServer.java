package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside servers the app talks to: the YQL endpoint (geo.places text search and
 * weather.forecast of a woeid), the ip-api location lookup, and the files of the exchange, upgrade
 * and photo hosts. It listens on a free loopback port and answers from the data in stubs/server:
 * places.json (cities with their weather, addresses with their city) and files/ (served by path;
 * "{server}/" in a JSON file becomes this server's URL).
 */
public class StubServer {

    public static File dataDir = new File("stubs/server");

    private static final Pattern PLACES = Pattern.compile("(?i)from\\s+geo\\.places\\s+where\\s+text\\s*=\\s*(?:'([^']*)'|@(\\w+))\\s*$");
    private static final Pattern FORECAST = Pattern.compile("(?i)from\\s+weather\\.forecast\\s+where\\s+woeid\\s*=\\s*'?(\\d+)'?(?:\\s+and\\s+u\\s*=\\s*'([cf])')?");
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private static HttpServer server;

    /**
     * Starts the server once and returns its base URL, e.g. "http://127.0.0.1:41234/".
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.start();
        }
        return url();
    }

    public static synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/v1/public/yql")) {
                yql(exchange);
            } else if (path.equals("/json") || path.startsWith("/json/")) {
                String ip = path.length() > 6 ? path.substring(6) : exchange.getRemoteAddress().getAddress().getHostAddress();
                send(exchange, 200, "application/json", ipLookup(ip).toString().getBytes("UTF-8"));
            } else {
                File file = new File(new File(dataDir, "files"), path);
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", ("Not found: " + path).getBytes("UTF-8"));
                } else if (path.endsWith(".json")) {
                    String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                    send(exchange, 200, contentType(path), text.replace("{server}/", url()).getBytes("UTF-8"));
                } else {
                    send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    private static void yql(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String q = params.containsKey("q") ? params.get("q") : "";
        JsonElement results;
        int count;
        Matcher places = PLACES.matcher(q);
        Matcher forecast = FORECAST.matcher(q);
        if (places.find()) {
            // A @name variable takes the URL parameter of that name, as YQL substitutes it.
            String text = places.group(1) != null ? places.group(1) : params.get(places.group(2));
            List<JsonObject> found = searchPlaces(text == null ? "" : text);
            count = found.size();
            JsonObject holder = new JsonObject();
            if (count == 1) {
                holder.add("place", found.get(0));
            } else {
                JsonArray array = new JsonArray();
                for (JsonObject place : found) {
                    array.add(place);
                }
                holder.add("place", array);
            }
            results = count == 0 ? JsonNull.INSTANCE : holder;
        } else if (forecast.find()) {
            JsonObject city = findCity(forecast.group(1));
            count = city == null ? 0 : 1;
            results = JsonNull.INSTANCE;
            if (city != null) {
                // The channel lacks title, link, image, ttl, lastBuildDate and other fields that
                // weather.forecast sent, and neither the condition nor the forecast days carry a
                // text description.
                results = new JsonObject();
                ((JsonObject) results).add("channel", channel(city, "c".equalsIgnoreCase(forecast.group(2))));
            }
        } else {
            JsonObject error = new JsonObject();
            JsonObject description = new JsonObject();
            description.addProperty("lang", "en-US");
            description.addProperty("description", "Query syntax error: " + q);
            error.add("error", description);
            send(exchange, 400, "application/json", error.toString().getBytes("UTF-8"));
            return;
        }
        JsonObject query = new JsonObject();
        query.addProperty("count", count);
        query.addProperty("created", iso(new Date()));
        query.addProperty("lang", "en-US");
        query.add("results", results);
        JsonObject reply = new JsonObject();
        reply.add("query", query);
        send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
    }

    /**
     * A city matches when every word of the text is found in its name, region or country.
     */
    private static List<JsonObject> searchPlaces(String text) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        String[] words = text.toLowerCase(Locale.US).trim().split("[\\s,]+");
        for (JsonElement element : data().getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            String all = (str(city, "name") + " " + str(city, "admin1") + " " + str(city, "country") + " "
                    + str(city, "countryCode")).toLowerCase(Locale.US);
            boolean match = words.length > 0 && words[0].length() > 0;
            for (String word : words) {
                match &= all.contains(word);
            }
            if (match) {
                found.add(place(city));
            }
        }
        return found;
    }

    private static JsonObject place(JsonObject city) {
        JsonObject place = new JsonObject();
        place.addProperty("lang", "en-US");
        place.addProperty("woeid", str(city, "woeid"));
        place.add("placeTypeName", part("code", "7", "Town"));
        place.addProperty("name", str(city, "name"));
        place.add("country", part("code", str(city, "countryCode"), str(city, "country")));
        place.add("admin1", part("type", "Region", str(city, "admin1")));
        place.add("postal", str(city, "postal").length() == 0 ? JsonNull.INSTANCE : part("type", "Postal Code", str(city, "postal")));
        JsonObject centroid = new JsonObject();
        centroid.addProperty("latitude", str(city, "lat"));
        centroid.addProperty("longitude", str(city, "lon"));
        place.add("centroid", centroid);
        place.add("timezone", part("type", "Time Zone", str(city, "timezone")));
        return place;
    }

    /**
     * The weather.forecast channel of a city. Temperatures are kept in Fahrenheit in the data and
     * turned into Celsius when u='c' is asked; the forecast starts today in the city's time zone.
     */
    private static JsonObject channel(JsonObject city, boolean celsius) {
        JsonObject weather = city.getAsJsonObject("weather");
        TimeZone zone = TimeZone.getTimeZone(str(city, "timezone"));
        Calendar day = Calendar.getInstance(zone);
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        date.setTimeZone(zone);

        JsonObject channel = new JsonObject();
        JsonObject units = new JsonObject();
        // With u='c' the speed unit stays mph and the wind speed is not converted, whereas
        // weather.forecast switched to km/h and other metric units.
        units.addProperty("temperature", celsius ? "C" : "F");
        units.addProperty("speed", "mph");
        channel.add("units", units);
        JsonObject location = new JsonObject();
        location.addProperty("city", str(city, "name"));
        location.addProperty("country", str(city, "country"));
        location.addProperty("region", str(city, "admin1"));
        channel.add("location", location);
        JsonObject wind = new JsonObject();
        wind.addProperty("direction", str(weather, "windDirection"));
        wind.addProperty("speed", str(weather, "windSpeed"));
        channel.add("wind", wind);
        JsonObject atmosphere = new JsonObject();
        atmosphere.addProperty("humidity", str(weather, "humidity"));
        atmosphere.addProperty("pressure", str(weather, "pressure"));
        channel.add("atmosphere", atmosphere);
        JsonObject astronomy = new JsonObject();
        astronomy.addProperty("sunrise", str(weather, "sunrise"));
        astronomy.addProperty("sunset", str(weather, "sunset"));
        channel.add("astronomy", astronomy);

        JsonObject item = new JsonObject();
        item.addProperty("lat", str(city, "lat"));
        item.addProperty("long", str(city, "lon"));
        JsonObject condition = new JsonObject();
        condition.addProperty("code", str(weather, "code"));
        condition.addProperty("date", date.format(day.getTime()));
        condition.addProperty("temp", temp(weather.get("temp").getAsInt(), celsius));
        item.add("condition", condition);
        JsonArray forecast = new JsonArray();
        for (JsonElement element : weather.getAsJsonArray("forecast")) {
            JsonArray codeHighLow = element.getAsJsonArray();
            JsonObject entry = new JsonObject();
            entry.addProperty("code", codeHighLow.get(0).getAsString());
            entry.addProperty("date", date.format(day.getTime()));
            entry.addProperty("day", DAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            entry.addProperty("high", temp(codeHighLow.get(1).getAsInt(), celsius));
            entry.addProperty("low", temp(codeHighLow.get(2).getAsInt(), celsius));
            forecast.add(entry);
            day.add(Calendar.DATE, 1);
        }
        item.add("forecast", forecast);
        // The icon link points at this server rather than at the weather service's image host.
        item.addProperty("description", "<![CDATA[<img src=\"" + url() + "a/i/us/we/52/" + str(weather, "code") + ".gif\"/>]]>");
        channel.add("item", item);
        return channel;
    }

    /**
     * ip-api's reply for an address: the city that places.json gives for it, or a failure.
     */
    private static JsonObject ipLookup(String ip) throws IOException {
        JsonObject reply = new JsonObject();
        JsonElement woeid = data().getAsJsonObject("addresses").get(ip);
        JsonObject city = woeid == null ? null : findCity(woeid.getAsString());
        // Only addresses listed in places.json resolve. Any other address, public or not, gets a
        // fail with "reserved range", whereas ip-api locates public addresses and gives that
        // message only for reserved ones.
        if (city == null) {
            reply.addProperty("status", "fail");
            reply.addProperty("message", "reserved range");
        } else {
            reply.addProperty("status", "success");
            reply.addProperty("country", str(city, "country"));
            reply.addProperty("countryCode", str(city, "countryCode"));
            reply.addProperty("regionName", str(city, "admin1"));
            reply.addProperty("city", str(city, "name"));
            reply.addProperty("zip", str(city, "postal"));
            reply.add("lat", city.get("lat"));
            reply.add("lon", city.get("lon"));
            reply.addProperty("timezone", str(city, "timezone"));
        }
        reply.addProperty("query", ip);
        return reply;
    }

    private static JsonObject findCity(String woeid) throws IOException {
        for (JsonElement element : data().getAsJsonArray("cities")) {
            if (str(element.getAsJsonObject(), "woeid").equals(woeid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject data() throws IOException {
        try (FileReader reader = new FileReader(new File(dataDir, "places.json"))) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static JsonObject part(String key, String value, String content) {
        JsonObject part = new JsonObject();
        part.addProperty(key, value);
        part.addProperty("content", content);
        return part;
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static String temp(int fahrenheit, boolean celsius) {
        return String.valueOf(celsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit);
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String contentType(String path) {
        return path.endsWith(".json") ? "application/json"
                : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for the app's server, which can't be had here. It works from its own data file,
 * stubs/server/data/catalogue.json, and serves:
 * - POST getcategories: every category, as {"data": [...]};
 * - POST getitems: the items filtered by type, category, search (the name contains the text, any
 *   case) and tag type (today-free: the items marked free today; recently-added: newest first;
 *   most-popular: most likes first), then paged by page (1-based, PAGE_SIZE a page, past the end
 *   an empty list), as {"data": [...]}, with files and images as absolute URLs back to itself;
 * - GET of those files and images, from stubs/server/data, with a Content-Length.
 */
package com.obvalix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class StandInServer {

    public static final int PAGE_SIZE = 5;
    private static final File DATA = new File("stubs/server/data");
    private static final String[] URL_FIELDS = {"file1", "file2", "image1", "image2"};

    private static HttpServer server;

    private final String baseUrl;
    private final JsonObject catalogue;

    private StandInServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        try (Reader reader = Files.newBufferedReader(new File(DATA, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(reader, JsonObject.class);
        }
    }

    /**
     * Serves at the host and port of baseUrl (the app's setting) until the JVM ends. A second call
     * in the same JVM, from this class loader or another one, finds the port taken and leaves the
     * running server to answer.
     */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        final StandInServer standIn = new StandInServer(baseUrl);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException taken) {
            return;
        }
        http.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
        server = http;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject request;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = new Gson().fromJson(reader, JsonObject.class);
            }
            if (path.endsWith("/getcategories")) {
                answerJson(exchange, catalogue.getAsJsonArray("categories"));
            } else if (path.endsWith("/getitems")) {
                answerJson(exchange, items(request == null ? new JsonObject() : request));
            } else {
                send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        File file = new File(DATA, path).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(DATA.getCanonicalPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private JsonArray items(JsonObject request) {
        String type = text(request, "type");
        String category = text(request, "category");
        String search = text(request, "search");
        String tagType = text(request, "tagType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if ((type == null || type.equals(text(item, "typeid")))
                    && (category == null || category.equals(text(item, "categoryid")))
                    && (search == null || text(item, "name").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))
                    && (!"today-free".equals(tagType) || item.get("todayfree").getAsBoolean())) {
                found.add(item);
            }
        }
        if ("recently-added".equals(tagType)) {
            found.sort(Comparator.comparing((JsonObject item) -> text(item, "added")).reversed());
        } else if ("most-popular".equals(tagType)) {
            found.sort(Comparator.comparingInt((JsonObject item) -> Integer.parseInt(text(item, "likes"))).reversed());
        }
        String pageText = text(request, "page");
        int from = (pageText == null ? 0 : Integer.parseInt(pageText) - 1) * PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, found.size()); i++) {
            JsonObject item = found.get(i).deepCopy();
            for (String field : URL_FIELDS) {
                String value = text(item, field);
                if (value != null && !value.isEmpty()) {
                    item.addProperty(field, baseUrl + value);
                }
            }
            page.add(item);
        }
        return page;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void answerJson(HttpExchange exchange, JsonArray data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

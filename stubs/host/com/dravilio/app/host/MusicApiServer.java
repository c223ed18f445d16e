// STAND-IN: replaces the app's remote music REST API (the ".../rest" host the app is built
// against) for tests. It serves the same endpoints over the catalogue in music-data.json: paging,
// search, related albums and play counters are computed from that data, and plays counted here show
// in later answers. Any image path /img/... answers placeholder.png. It runs only on the loopback
// address. The app reaches it through the JVM's http.proxyHost/http.proxyPort, so requests carry
// absolute URIs and the host in them is ignored.
package com.dravilio.app.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class MusicApiServer {

    private static final int PAGE_SIZE = 10;
    private static final int TOP_SIZE = 10;
    private static final int MAX_REQUEST_LINE = 64 * 1024;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requests = new ArrayList<>();
    private final byte[] placeholderPng;
    /** Guards every read of the data and the play-count updates. */
    private final Data data;
    private final Map<String, Singer> singersById = new LinkedHashMap<>();
    private final Map<String, Author> authorsById = new LinkedHashMap<>();
    private final Map<String, Album> albumsById = new LinkedHashMap<>();
    private final Map<String, Song> songsById = new LinkedHashMap<>();

    private final ExecutorService executor;
    private final HttpServer http;
    private final ServerSocket front;

    /** Starts the server on the loopback address; port 0 takes any free port (see {@link #port()}). */
    public static MusicApiServer start(int port) {
        try {
            return new MusicApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private MusicApiServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(resource("/music-data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        try (InputStream in = resource("/placeholder.png")) {
            placeholderPng = in.readAllBytes();
        }
        data.singers.forEach(s -> singersById.put(s.singerID, s));
        data.authors.forEach(a -> authorsById.put(a.authorID, a));
        data.albums.forEach(a -> albumsById.put(a.id, a));
        data.songs.forEach(s -> songsById.put(s.id, s));

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "music-api-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        // The JVM's HttpURLConnection writes a non-ASCII keyword as raw UTF-8 bytes in the request
        // line. HttpServer reads that line as ISO-8859-1 chars and rejects it (400, before any
        // handler runs) when a byte maps to a control or space char (0x80-0xA0: "đ", "à", "ọ"...).
        // It also writes a space in the keyword as it is, which splits the request line. So clients
        // talk to this front socket, which percent-encodes the request line's non-ASCII bytes and the
        // spaces inside its target, then relays the connection to HttpServer unchanged.
        front = new ServerSocket(port, 50, loopback);
        executor.execute(this::acceptLoop);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** Every request received so far, in order: path, then "?" and the decoded query if any. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    // ---- front socket: escape the request line, relay the rest ----

    private void acceptLoop() {
        while (!front.isClosed()) {
            final Socket client;
            try {
                client = front.accept();
            } catch (IOException e) {
                return;
            }
            executor.execute(() -> relay(client));
        }
    }

    private void relay(Socket client) {
        try (Socket c = client;
             Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream innerOut = inner.getOutputStream();
            innerOut.write(escapeRequestLine(readLine(in)));
            innerOut.flush();
            executor.execute(() -> {
                try {
                    in.transferTo(innerOut);
                    inner.shutdownOutput();
                } catch (IOException ignored) {
                    // the response side closed both sockets
                }
            });
            // Every response says "Connection: close", so this ends after one exchange.
            inner.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && line.size() < MAX_REQUEST_LINE) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return line.toByteArray();
    }

    /** The target runs from after the method's space to the last " HTTP/". */
    private static byte[] escapeRequestLine(byte[] line) {
        String text = new String(line, StandardCharsets.ISO_8859_1);
        int targetStart = text.indexOf(' ');
        int targetEnd = text.lastIndexOf(" HTTP/");
        ByteArrayOutputStream out = new ByteArrayOutputStream(line.length);
        for (int i = 0; i < line.length; i++) {
            byte b = line[i];
            if (b < 0 || (b == ' ' && i > targetStart && i < targetEnd)) {
                out.writeBytes(String.format("%%%02X", b & 0xff).getBytes(StandardCharsets.US_ASCII));
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            String rawQuery = uri.getRawQuery();
            synchronized (requests) {
                requests.add(rawQuery == null ? path : path + "?" + decodeOrRaw(rawQuery));
            }
            exchange.getResponseHeaders().set("Connection", "close");
            int status;
            byte[] body;
            String type;
            try {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    throw new HttpError(405, "only GET is served");
                }
                if (path.startsWith("/img/")) {
                    status = 200;
                    body = placeholderPng;
                    type = "image/png";
                } else {
                    JsonElement answer;
                    synchronized (data) {
                        answer = route(path, params(rawQuery));
                    }
                    status = 200;
                    body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                }
            } catch (HttpError e) {
                status = e.status;
                body = error(e.getMessage());
                type = "application/json; charset=utf-8";
            } catch (RuntimeException e) {
                status = 500;
                body = error(e.toString());
                type = "application/json; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private byte[] error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** Called with the data lock held. */
    private JsonElement route(String path, Map<String, String> q) throws HttpError {
        if (!path.startsWith("/rest/")) {
            throw new HttpError(404, "no such path: " + path);
        }
        switch (path.substring("/rest".length())) {
            case "/album/getNewAlbum":
                return albums(top(data.albums, Comparator.comparing((Album a) -> a.dateCreate).reversed()));
            case "/album/getTopAlbum":
                return albums(top(data.albums, Comparator.comparingInt((Album a) -> a.plays).reversed()));
            case "/song/getNewSongPublished":
                return songs(top(data.songs, Comparator.comparing((Song s) -> s.dateCreate).reversed()));
            case "/song/getTopSongPublished":
                return songs(top(data.songs, Comparator.comparingInt((Song s) -> s.plays).reversed()));
            case "/album/getAlbumPaging":
                return albums(page(data.albums, intParam(q, "papeNumber")));
            case "/singer/getSingerPaging":
                return singers(page(data.singers, intParam(q, "papeNumber")));
            case "/song/getSongByGenre": {
                int type = intParam(q, "type");
                return songs(page(filter(data.songs, s -> s.genre == type), intParam(q, "pageNumber")));
            }
            case "/album/getAlbumRelate": {
                Album album = albumsById.get(param(q, "albumID"));
                int pageNumber = intParam(q, "pageNumber");
                if (album == null) {
                    throw new HttpError(404, "no such album");
                }
                return albums(page(filter(data.albums, a -> a != album
                        && (a.genre == album.genre || a.singers.stream().anyMatch(album.singers::contains))),
                        pageNumber));
            }
            case "/album/getAlbum": {
                Album album = albumsById.get(param(q, "id"));
                if (album == null) {
                    throw new HttpError(404, "no such album");
                }
                JsonObject o = album(album);
                o.add("songs", songs(filter(data.songs, s -> s.album.equals(album.id))));
                return o;
            }
            case "/song/searchSong": {
                String key = fold(param(q, "key"));
                return songs(page(filter(data.songs, s -> fold(s.name).contains(key)), intParam(q, "pageNumber")));
            }
            case "/album/searchAlbum": {
                String key = fold(param(q, "key"));
                return albums(page(filter(data.albums, a -> fold(a.name).contains(key)), intParam(q, "pageNumber")));
            }
            case "/singer/searchSinger": {
                String key = fold(param(q, "key"));
                return singers(page(filter(data.singers, s -> fold(s.singerName).contains(key)),
                        intParam(q, "pageNumber")));
            }
            case "/song/playSong": {
                Song song = songsById.get(param(q, "songID"));
                if (song != null) {
                    song.plays++;
                }
                return succeed(song != null);
            }
            case "/album/playAlbum": {
                Album album = albumsById.get(param(q, "albumID"));
                if (album != null) {
                    album.plays++;
                }
                return succeed(album != null);
            }
            default:
                throw new HttpError(404, "no such path: " + path);
        }
    }

    // ---- answers ----

    private JsonObject succeed(boolean succeed) {
        JsonObject o = new JsonObject();
        o.addProperty("succeed", succeed);
        return o;
    }

    private JsonArray singers(List<Singer> list) {
        return array(list, s -> gson.toJsonTree(s));
    }

    private JsonArray albums(List<Album> list) {
        return array(list, this::album);
    }

    private JsonArray songs(List<Song> list) {
        return array(list, this::song);
    }

    private JsonObject album(Album a) {
        JsonObject o = new JsonObject();
        o.addProperty("albumID", a.id);
        o.addProperty("albumName", a.name);
        o.addProperty("plays", a.plays);
        o.addProperty("imageURI", a.imageURI);
        o.addProperty("singers", a.singers.stream().map(id -> singersById.get(id).singerName)
                .collect(Collectors.joining(" - ")));
        return o;
    }

    private JsonObject song(Song s) {
        JsonObject o = new JsonObject();
        o.addProperty("songID", s.id);
        o.addProperty("songName", s.name);
        o.addProperty("description", s.description);
        o.addProperty("dateCreate", s.dateCreate);
        o.addProperty("genre", data.genres.get(s.genre));
        o.addProperty("plays", s.plays);
        o.addProperty("trackURI", s.trackURI);
        o.addProperty("duration", s.duration);
        o.addProperty("thumbURL", s.thumbURL);
        o.add("singers", array(s.singers, id -> gson.toJsonTree(singersById.get(id))));
        JsonArray authors = new JsonArray();
        authors.add(gson.toJsonTree(authorsById.get(s.author)));
        o.add("authors", authors);
        return o;
    }

    private static <T> JsonArray array(List<T> list, Function<T, JsonElement> toJson) {
        JsonArray array = new JsonArray();
        list.forEach(item -> array.add(toJson.apply(item)));
        return array;
    }

    // ---- lists ----

    private static <T> List<T> filter(List<T> list, java.util.function.Predicate<T> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    /** The first TOP_SIZE items in the given order; ties keep data-file order (the sort is stable). */
    private static <T> List<T> top(List<T> list, Comparator<T> order) {
        return list.stream().sorted(order).limit(TOP_SIZE).collect(Collectors.toList());
    }

    /** Page 1 is the first PAGE_SIZE items; a page before 1 or past the end is empty. */
    private static <T> List<T> page(List<T> list, int pageNumber) {
        long from = (pageNumber - 1L) * PAGE_SIZE;
        if (pageNumber < 1 || from >= list.size()) {
            return List.of();
        }
        return list.subList((int) from, (int) Math.min(list.size(), from + PAGE_SIZE));
    }

    /** Lower case, without accents (NFD minus combining marks), with đ/Đ as d. */
    private static String fold(String s) {
        String stripped = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return stripped.replace('đ', 'd').replace('Đ', 'd').toLowerCase(Locale.ROOT);
    }

    // ---- query ----

    /**
     * Splits the raw query on '&' and '=' first, then URL-decodes each name and value as UTF-8
     * (%XX and '+'). Raw non-ASCII bytes arrive here already percent-encoded by the front socket.
     */
    private static Map<String, String> params(String rawQuery) throws HttpError {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                params.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)),
                        eq < 0 ? "" : decode(pair.substring(eq + 1)));
            } catch (IllegalArgumentException e) {
                throw new HttpError(400, "bad escape in query: " + pair);
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String decodeOrRaw(String s) {
        try {
            return decode(s);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String param(Map<String, String> q, String name) throws HttpError {
        String value = q.get(name);
        if (value == null) {
            throw new HttpError(400, "missing query parameter " + name);
        }
        return value;
    }

    private static int intParam(Map<String, String> q, String name) throws HttpError {
        String value = param(q, name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "query parameter " + name + " is not a number: " + value);
        }
    }

    private static InputStream resource(String name) {
        InputStream in = MusicApiServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " is not on the class path");
        }
        return in;
    }

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- music-data.json (read by Gson) ----

    private static final class Data {
        List<String> genres;
        List<Singer> singers;
        List<Author> authors;
        List<Album> albums;
        List<Song> songs;
    }

    /** Field names are the JSON keys the app reads. */
    private static final class Singer {
        String singerID;
        String singerName;
        String description;
        String imageURI;
    }

    /** Field names are the JSON keys the app reads. */
    private static final class Author {
        String authorID;
        String authorName;
        String description;
        String imageURI;
    }

    private static final class Album {
        String id;
        String name;
        int genre;
        List<String> singers;
        String dateCreate;
        int plays;
        String imageURI;
    }

    private static final class Song {
        String id;
        String name;
        String description;
        String album;
        int genre;
        List<String> singers;
        String author;
        String dateCreate;
        int plays;
        Number duration;
        String trackURI;
        String thumbURL;
    }
}

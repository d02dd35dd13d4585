/*
 * Stand-in for the two web services the app calls, which can't be reached here: the volumes
 * search service (MainActivity2) and the page-listing service with its page and cover images
 * (MainActivity3). An HTTP server on 127.0.0.1 that serves the books of a catalogue file.
 */
package booksservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BooksServer {

    /** How many pages, from the asked one on, get an image address in a page listing. */
    static final int SRC_PAGES = 3;

    /** A catalogue line: id|title|authors|page count|full view|cover|pages with no image. */
    static class Book {
        final String[] fields;
        final String id;
        final String title;
        final List<String> authors;
        final int pages;

        Book(String line) {
            fields = line.split("\\|", -1);
            id = fields[0];
            title = fields[1];
            authors = fields[2].isEmpty() ? List.of() : Arrays.asList(fields[2].split(";"));
            pages = Integer.parseInt(fields[3]);
        }

        /** The number of page id pid ("PA" and the number), or 0 where the book has no such page. */
        int pageNumber(String pid) {
            for (int i = 1; i <= pages; i++) {
                if (("PA" + i).equals(pid)) {
                    return i;
                }
            }
            return 0;
        }

        boolean hasImage(int page) {
            return !Arrays.asList(fields[6].split(",")).contains(String.valueOf(page));
        }
    }

    final List<Book> books = new ArrayList<>();
    final HttpServer server;

    public BooksServer(File catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                books.add(new Book(line));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/books/v1/volumes", this::volumes);
        server.createContext("/books", this::pageListing);
        server.createContext("/books/content", this::image);
        server.start();
    }

    /** The address that both of the app's service settings point at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** q: words that must all stand in a book's title or authors; filter=full: full view only. */
    void volumes(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String words = query.getOrDefault("q", "").toLowerCase().trim();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Book book : books) {
            String text = (book.title + " " + String.join(" ", book.authors)).toLowerCase();
            boolean matches = !words.isEmpty() && (book.fields[4].equals("yes") || !"full".equals(query.get("filter")));
            for (String word : words.split("\\s+")) {
                matches &= text.contains(word);
            }
            if (matches) {
                Map<String, Object> info = new HashMap<>();
                if (!book.title.isEmpty()) {
                    info.put("title", book.title);
                }
                if (!book.authors.isEmpty()) {
                    info.put("authors", book.authors);
                }
                if (book.fields[5].equals("yes")) {
                    info.put("imageLinks", Map.of("thumbnail", imageUrl(book, "")));
                }
                items.add(Map.of("id", book.id, "volumeInfo", info));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("totalItems", items.size());
        if (!items.isEmpty()) {
            answer.put("items", items);
        }
        send(exchange, new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /**
     * id, pg (a page id, or anything else for the first page): every page id of the book, with an
     * image address on the asked page and the few after it that have an image.
     */
    void pageListing(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Book book = find(query.get("id"));
        if (book == null) {
            fail(exchange);
            return;
        }
        int asked = Math.max(1, book.pageNumber(query.get("pg")));
        List<Map<String, String>> pages = new ArrayList<>();
        for (int i = 1; i <= book.pages; i++) {
            Map<String, String> page = new HashMap<>(Map.of("pid", "PA" + i));
            if (i >= asked && i < asked + SRC_PAGES && book.hasImage(i)) {
                page.put("src", imageUrl(book, "&pg=PA" + i));
            }
            pages.add(page);
        }
        send(exchange, new JSONObject(Map.of("page", pages)).toString().getBytes(StandardCharsets.UTF_8),
                "application/json");
    }

    /** id, pg (none for the cover), w: a PNG w pixels wide, drawn for that book and page. */
    void image(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Book book = find(query.get("id"));
        boolean cover = !query.containsKey("pg");
        int page = book == null ? 0 : book.pageNumber(query.get("pg"));
        if (book == null || !cover && (page == 0 || !book.hasImage(page))) {
            fail(exchange);
            return;
        }
        int width = Integer.parseInt(query.getOrDefault("w", "128"));
        int height = width * 4 / 3;
        int colour = book.id.hashCode() & 0x7f7f7f;
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            // A page is white with a bar of the book's colour for each page number; a cover is
            // the book's colour with a white band.
            boolean band = cover ? y > height / 3 && y < height / 2 : y * (2 * page + 1) / height % 2 == 1;
            for (int x = 0; x < width; x++) {
                boolean marked = band && x > width / 10 && x < width - width / 10;
                picture.setRGB(x, y, cover != marked ? colour : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, png.toByteArray(), "image/png");
    }

    String imageUrl(Book book, String page) {
        return url() + "/books/content?id=" + book.id + page + "&img=1";
    }

    Book find(String id) {
        for (Book book : books) {
            if (book.id.equals(id)) {
                return book;
            }
        }
        return null;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void fail(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}

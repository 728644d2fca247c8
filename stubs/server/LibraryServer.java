/*
 * A stand-in for the library's HTTP server, which can't be had here.
 * It serves the same requests the app makes, answering from a data folder
 * (settings.properties, books.xml, featured.txt, rules.html, news.html,
 * splash/<id>.png, books/<author>/<title>/...). Catalog and book archives are
 * built on request; the catalog and the splash images are sent only to a
 * request with an Authorization header. Plain JDK only; run it as
 *   java stubs/server/LibraryServer.java <port> <data folder>
 * The app reaches it as an HTTP proxy, so requests arrive in absolute form;
 * only the path of the request URI is used.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LibraryServer {

    private static final Pattern SPLASH = Pattern.compile("/library/splash/(\\d+)\\.png");
    private static final Pattern CHAPTER = Pattern.compile("\\d+\\.html");
    private static final Pattern TITLE =
            Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** One catalog entry of books.xml. */
    record Book(String id, String lastName, String firstName, String title, String url) {
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, dataDir));
        // daemon workers, so a JVM that stopped the server can exit without waiting for idle threads
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "library-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args[1]));
        System.out.println("Library server stand-in listening on http://127.0.0.1:" + port
                + "/ with data from " + new File(args[1]).getAbsolutePath());
    }

    private static void handle(HttpExchange ex, File data) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path == null || !path.startsWith("/library/")) {
                notFound(ex);
            } else if (path.equals("/library/admin/1start.php")) {
                if (method.equals("POST")) {
                    startPage(ex, data);
                } else {
                    send(ex, 405, "text/plain; charset=UTF-8", bytes("Method not allowed"));
                }
            } else if (!method.equals("GET")) {
                send(ex, 405, "text/plain; charset=UTF-8", bytes("Method not allowed"));
            } else if ((path.equals("/library/admin/books.zip") || SPLASH.matcher(path).matches())
                    && ex.getRequestHeaders().getFirst("Authorization") == null) {
                send(ex, 401, "text/plain; charset=UTF-8", bytes("Authorization required"));
            } else if (path.equals("/library/admin/1rules.php")) {
                sendFile(ex, new File(data, "rules.html"));
            } else if (path.equals("/library/admin/1news.php")) {
                sendFile(ex, new File(data, "news.html"));
            } else if (path.equals("/library/admin/books.zip")) {
                byte[] xml = Files.readAllBytes(new File(data, "books.xml").toPath());
                send(ex, 200, "application/zip", zip("books.xml", xml));
            } else if (path.equals("/library/admin/1description.php")) {
                description(ex, data);
            } else if (SPLASH.matcher(path).matches()) {
                sendFile(ex, new File(data, "splash/" + path.substring("/library/splash/".length())));
            } else {
                book(ex, data, path.substring("/library/".length()));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=UTF-8", bytes("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** POST 1start.php: settings, featured books and the confirmed removals. */
    private static void startPage(HttpExchange ex, File data) throws Exception {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String> removed = new ArrayList<>();
        for (String id : form.getOrDefault("remove", "").split("\\|")) {
            if (id.trim().matches("\\d+")) {
                removed.add(id.trim());
            }
        }
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(new File(data, "settings.properties").toPath())) {
            settings.load(in);
        }
        List<String> featured = Files.readAllLines(new File(data, "featured.txt").toPath()).stream()
                .map(String::trim).filter(s -> !s.isEmpty()).toList();

        StringBuilder xml = new StringBuilder("<root>\n");
        for (String key : new String[] {"news", "update", "showadd", "library", "rules"}) {
            xml.append("  ").append(tag(key, settings.getProperty(key, "0"))).append('\n');
        }
        xml.append("  ").append(tag("rem_confirm", removed.isEmpty() ? "0" : String.join("|", removed))).append('\n');
        xml.append("  ").append(tag("splash", settings.getProperty("splash", ""))).append('\n');
        xml.append("  <resources>");
        for (Book b : catalog(data)) {
            if (featured.contains(b.id())) {
                xml.append("<b>").append(tag("i", b.id())).append(tag("l", b.lastName())).append(tag("n", b.firstName()))
                        .append(tag("t", b.title())).append(tag("f", b.url())).append("</b>");
            }
        }
        xml.append("</resources>\n</root>\n");
        send(ex, 200, "text/xml; charset=UTF-8", bytes(xml.toString()));
    }

    /** GET 1description.php?bookid=..&mybooks=..: a short page about one book. */
    private static void description(HttpExchange ex, File data) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = parseForm(query == null ? "" : query);
        String id = params.getOrDefault("bookid", "");
        Book book = catalog(data).stream().filter(b -> b.id().equals(id)).findFirst().orElse(null);
        if (book == null) {
            notFound(ex);
            return;
        }
        String shelf = "1".equals(params.get("mybooks"))
                ? "This book is on your shelf." : "This book is not on your shelf yet.";
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + esc(book.title())
                + "</title></head>\n<body><h1>" + esc(book.title()) + "</h1>\n<p>"
                + esc(book.firstName() + " " + book.lastName()) + "</p>\n<p>" + shelf + "</p></body></html>\n";
        send(ex, 200, "text/html; charset=UTF-8", bytes(html));
    }

    /** GET /library/<path>: a packed book archive, or a file under data/books. */
    private static void book(HttpExchange ex, File data, String path) throws Exception {
        if (Arrays.asList(path.split("/")).contains("..")) {
            notFound(ex);
            return;
        }
        File books = new File(data, "books");
        if (path.endsWith(".zip")) {
            String folder = path.substring(0, path.length() - ".zip".length());
            File dir = new File(books, folder);
            if (dir.isDirectory()) {
                send(ex, 200, "application/zip", bookArchive(folder, dir));
                return;
            }
        }
        sendFile(ex, new File(books, path));
    }

    /** F/content.xml plus F/N.html.zip (each a zip holding N.html) for every chapter. */
    private static byte[] bookArchive(String folder, File dir) throws IOException {
        File[] chapters = dir.listFiles(f -> f.isFile() && CHAPTER.matcher(f.getName()).matches());
        Arrays.sort(chapters, Comparator.comparingInt((File f) -> Integer.parseInt(f.getName().replace(".html", ""))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder content = new StringBuilder("<content>\n");
        long start = 0;
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File chapter : chapters) {
                byte[] html = Files.readAllBytes(chapter.toPath());
                addEntry(zip, folder + "/" + chapter.getName() + ".zip", zip(chapter.getName(), html));
                Matcher m = TITLE.matcher(new String(html, StandardCharsets.UTF_8));
                String title = m.find() ? m.group(1).trim() : chapter.getName();
                content.append("  <item title=\"").append(esc(title)).append("\" file=\"").append(esc(chapter.getName()))
                        .append("\" start=\"").append(start).append("\" size=\"").append(html.length).append("\"/>\n");
                start += html.length;
            }
            content.append("</content>\n");
            addEntry(zip, folder + "/content.xml", bytes(content.toString()));
        }
        return out.toByteArray();
    }

    /** Reads data/books.xml with the DOM parser. */
    private static List<Book> catalog(File data) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(data, "books.xml")).getDocumentElement();
        NodeList entries = root.getElementsByTagName("b");
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < entries.getLength(); i++) {
            Element b = (Element) entries.item(i);
            books.add(new Book(text(b, "i"), text(b, "l"), text(b, "n"), text(b, "t"), text(b, "f")));
        }
        return books;
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addEntry(zip, name, content);
        }
        return out.toByteArray();
    }

    private static void addEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            notFound(ex);
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=UTF-8"
                : name.endsWith(".css") ? "text/css; charset=UTF-8"
                : name.endsWith(".js") ? "application/javascript; charset=UTF-8"
                : name.endsWith(".xml") ? "text/xml; charset=UTF-8"
                : name.endsWith(".zip") ? "application/zip"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", bytes("Not found: " + ex.getRequestURI().getPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length); // 0 would mean chunked
        ex.getResponseBody().write(body);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}

// Stand-in for the restaurant server, which can't be had here: a small HTTP server on this machine
// that serves the endpoints the app's Retrofit interfaces call, computed from the JSON in stubs/data.
package com.mirotra.customer.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * One server per JVM, bound to 127.0.0.1 on a free port. API paths are "/api/{Family}/{Method}",
 * each family served by its own handler class; "/images/{name}.png" are plain placeholder PNGs;
 * "/legal/{name}" are the legal documents' pages in stubs/data/legal. start() also points the app at
 * it through the system properties app.api.url, app.image.url and app.legal.url.
 */
public class StubServer {

    public static final String API_URL_PROPERTY = "app.api.url";
    public static final String IMAGE_URL_PROPERTY = "app.image.url";
    public static final String LEGAL_URL_PROPERTY = "app.legal.url";
    /** Folder of the JSON data; stubs/data under the working directory when unset. */
    public static final String DATA_DIR_PROPERTY = "stub.data.dir";

    private static StubServer instance;

    private final HttpServer http;
    private final String baseUrl;
    private final Data data;
    private final List<ApiHandler> handlers = new ArrayList<>();

    private StubServer(Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = new Data(dataDir, baseUrl + "images/");
        serve("Stores", new StoresHandler(data));
        serve("Accounts", new AccountsHandler(data));
        serve("Places", new PlacesHandler(data));
        serve("Promo", new PromoHandler(data));
        serve("Messages", new MessagesHandler(data));
        serve("Orders", new OrdersHandler(data, dataDir));
        serve("Customers", new CustomersHandler(data, handlers.stream().filter(h -> h instanceof OrdersHandler).findFirst().get()));
        http.createContext("/images/", StubServer::serveImage);
        http.createContext("/legal/", exchange -> serveLegal(exchange, dataDir.resolve("legal")));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** Serves the endpoint family "/api/{family}/{Method}" with its handler. */
    private void serve(String family, ApiHandler handler) {
        http.createContext("/api/" + family + "/", handler);
        handlers.add(handler);
    }

    /**
     * Starts the server once and returns its API base URL, e.g. "http://127.0.0.1:PORT/api/"; later
     * calls return the running one. The app's system properties are set to it on every call.
     */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new StubServer(Paths.get(System.getProperty(DATA_DIR_PROPERTY, "stubs/data")));
            } catch (IOException e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
        // Set on every call: each Robolectric sandbox loads this class, and so runs a server, of its own.
        System.setProperty(API_URL_PROPERTY, instance.getApiUrl());
        System.setProperty(IMAGE_URL_PROPERTY, instance.getImageUrl());
        System.setProperty(LEGAL_URL_PROPERTY, instance.baseUrl + "legal/");
        return instance.getApiUrl();
    }

    /** The running server, started if needed. */
    public static synchronized StubServer get() {
        start();
        return instance;
    }

    /** Reloads the data files, dropping what requests changed (favourites, reviews...). */
    public static synchronized void reset() {
        StubServer server = get();
        synchronized (server.data) {
            server.data.load();
            server.handlers.forEach(ApiHandler::reset);
        }
    }

    public String getApiUrl() {
        return baseUrl + "api/";
    }

    public String getImageUrl() {
        return baseUrl + "images/";
    }

    public Data getData() {
        return data;
    }

    public void stop() {
        http.stop(0);
        synchronized (StubServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The legal document's page by its file name, e.g. "/legal/privacy.html"; 404 for another. */
    private static void serveLegal(HttpExchange exchange, Path folder) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/legal/".length());
        Path page = folder.resolve(name).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !page.getParent().equals(folder.normalize()) || !Files.isRegularFile(page)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] html = Files.readAllBytes(page);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
    }

    /** A solid PNG whose colour follows the name, so different images look different. */
    private static void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        if (!"GET".equals(exchange.getRequestMethod()) || !name.endsWith(".png")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}

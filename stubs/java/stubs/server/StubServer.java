/*
 * Stand-in for the app's server, for tests and local runs; not the real server. One HTTP server on
 * 127.0.0.1 answers what the app calls: the REST JSON API under /mobile, the SOAP service
 * /services/transreceive and the update download named by the login. The app's URLs name fixed
 * hosts, so they reach it as a proxy (http.proxyHost/http.proxyPort): requests come in absolute
 * form and are answered by their path, whatever the host. Data: stubs/seed.json plus what the
 * requests change, in memory (Store).
 *
 * Start: StubServer.start(0) in a test, then useAsProxy(); standalone see main and the README.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {

    /** The seed read when none is named: stubs/seed.json under the working directory (the project). */
    public static final String DEFAULT_SEED = "stubs/seed.json";

    private final HttpServer http;
    private final ExecutorService threads;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService threads, Store store) {
        this.http = http;
        this.threads = threads;
        this.store = store;
    }

    /** Starts on 127.0.0.1:port (0: a free port) with the default seed. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubs.seed", DEFAULT_SEED)));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        Store store = new Store(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, threads, store);
        http.createContext("/", server::handle);
        http.setExecutor(threads);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    /** Points this JVM's plain-HTTP traffic (OkHttp, URLConnection) at the stand-in on port. */
    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.clearProperty("http.nonProxyHosts");
    }

    public void useAsProxy() {
        useAsProxy(port());
    }

    /** The app version the login hands out from now on (the seed has the app's own). */
    public void publishVersion(String version) {
        store.publishVersion(version);
    }

    /** A copy of what the requests have changed so far (sensed tags, GPS reports, transits, ...). */
    public JsonObject state() {
        return store.snapshot();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/mobile/")) {
                rest(ex, method, path.substring("/mobile".length()), new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/services/transreceive") && method.equals("POST")) {
                soap(ex, body);
            } else if (path.equals(URI.create(store.appDownloadUrl()).getPath()) && method.equals("GET")) {
                Path file = store.appFile();
                if (Files.isRegularFile(file)) {
                    send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "no update file".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void rest(HttpExchange ex, String method, String path, String body) throws IOException {
        String wanted = path.equals("/tran/vehicle") || path.equals("/user/personal") ? "PUT" : "POST";
        if (!method.equals(wanted)) {
            send(ex, 405, "text/plain", (wanted + " only").getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject req;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) throw new IllegalStateException("not an object");
            req = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", ("bad JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Store.Reply r = store.rest(path, req);
        if (r == null) {
            send(ex, 404, "text/plain", ("not found: /mobile" + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", r.result);
        envelope.addProperty("status", 200);
        envelope.addProperty("message", r.message);
        if (r.items != null) envelope.add("items", r.items);
        send(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads <op><in0><item><key/><value/></item>...</in0></op> and answers in the marker format. */
    private void soap(HttpExchange ex, byte[] body) throws IOException {
        String op = null;
        Map<String, String> in = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            NodeList items = doc.getElementsByTagNameNS("*", "item");
            if (items.getLength() > 0) op = ((Element) items.item(0).getParentNode().getParentNode()).getLocalName();
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                in.put(text(item, "key"), text(item, "value"));
            }
        } catch (Exception e) {
            op = null;
        }
        String data = op == null ? null : store.soap(op, in);
        if (data == null) {
            String fault = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Client</faultcode><faultstring>unknown call</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String m = in.get("callMethodName");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns1:" + op + "Response xmlns:ns1=\"http://transreceive.webservice\"><ns1:out>"
                + "[" + m + "]START" + escape(data) + "[" + m + "]END"
                + "</ns1:out></ns1:" + op + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Element item, String name) {
        NodeList l = item.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Standalone: StubServer [port [seed]], or the port in -Dstubs.port; 0 or none takes a free
     * port. Stops on Ctrl-C.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", 0);
        StubServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Server stand-in on 127.0.0.1:" + server.port()
                + " - point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
        Thread.currentThread().join();
    }
}

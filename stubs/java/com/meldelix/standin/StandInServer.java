// Stand-in for the game's servers (DAPI, the draw2 REST services, the static host, economy, ads, offer wall).
package com.meldelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * One plain server, in this JVM, on loopback, with its state in memory: the app reaches it by its normal
 * URLs, because the JVM's hosts file (-Djdk.net.hosts.file, written by the build) maps every host the code
 * names to this machine, and the TLS certificate the build makes (-Dstandin.keystore) names those hosts.
 * It listens on 443 and 80, the ports those URLs imply (binding them needs root).
 *
 * <p>If 127.0.0.1 is taken (another JVM runs its own stand-in), the next free loopback address is used and
 * the hosts file is pointed at it. The state lives in one map shared by every class loader of the JVM
 * (Robolectric sandboxes included), so what one call stores, the next returns, whoever started the server.
 *
 * <p>Tests seed and read the state with {@link #put} and {@link #get}; the keys each service uses are named
 * in its class ({@link Dapi}, {@link Rest}, {@link StaticHost}, {@link EconomyApi}, {@link OfferWall}).
 */
public final class StandInServer {

    private static final String SERVER_KEY = "standin.server";
    private static final String PASSWORD = "standin";

    private StandInServer() {
    }

    /**
     * Starts the server unless it runs already in this JVM; returns once it listens.
     *
     * @return the loopback address it listens on
     */
    public static synchronized String ensureStarted() {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(SERVER_KEY);
            if (running instanceof String) {
                return (String) running;
            }
            try {
                String address = start();
                System.getProperties().put(SERVER_KEY, address);
                return address;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server could not start: " + e, e);
            }
        }
    }

    /** Stores a JSON value (object, array, string, number) under a state key, as a service would. */
    public static void put(String key, Object value) {
        Store.put(key, value);
    }

    /** Reads the JSON value stored under a state key (a JSONObject, JSONArray, String, Number...), or null. */
    public static Object get(String key) {
        return Store.get(key);
    }

    /** The state keys that start with the prefix, sorted. */
    public static List<String> keys(String prefix) {
        return Store.keys(prefix);
    }

    /** The adSlot that selectAds answers for a slot name (its "lineItems" inside). */
    public static void seedAdSlot(String slotName, JSONObject adSlot) {
        Store.put("ads/slot/" + slotName, adSlot);
    }

    /** Each selectAds request received: {"owner", "args"} (args hold adSlotNames and context). */
    public static List<JSONObject> selectAdsRequests() {
        return objects("ads/selects");
    }

    /** Each ad event reported (adEngine.report). */
    public static List<JSONObject> reportedAdEvents() {
        return objects("ads/reports");
    }

    /** What the offer wall holds for a user (currency id vic, session sid). */
    public static void seedObrorioBalance(String vic, String sid, int balance) {
        Store.put("offerwall/balance/" + vic + "/" + sid, balance);
    }

    /** A file the static host (or another file host) serves at https://host/path. */
    public static void putFile(String host, String path, byte[] data) {
        StaticHost.putFile(host, path, data);
    }

    private static List<JSONObject> objects(String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        org.json.JSONArray array = Store.array(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /**
     * The runtime setup (the JSON the app's setup parsers read) that the static host serves for a language, in the
     * patch folders of the patch version its config names (the deployed config when it holds none); the app fetches
     * it when it patches.
     */
    public static void putSetup(String language, JSONObject setup) {
        try {
            StaticContent.putSetup(language, setup);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the app's static content on the static host ({@link StaticContent}: config.json naming patch version 1,
     * and the runtime setup in its patch folders), unless it holds a config already.
     */
    public static void deployStaticContent() {
        try {
            StaticContent.deploy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets all state. */
    public static void reset() {
        Store.clear();
    }

    /** The salt shared with the engine stand-in: the system property standin.salt. */
    public static String salt() {
        return System.getProperty("standin.salt", "standin-salt");
    }

    private static String start() throws Exception {
        SSLContext ssl = sslContext();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        IOException last = null;
        for (int i = 1; i < 64; i++) {
            String address = "127.0.0." + i;
            HttpsServer https = null;
            try {
                https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), 443), 64);
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 80), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", handler);
                http.createContext("/", handler);
                https.setExecutor(executor);
                http.setExecutor(executor);
                https.start();
                http.start();
                pointHostsFile(address);
                return address;
            } catch (IOException e) {
                last = e;
                if (https != null) {
                    https.stop(0);
                }
            }
        }
        throw last;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", "target/standin/standin.p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        initialiseWithoutConscrypt(context);
        return context;
    }

    /**
     * Has the JDK's TLS classes set up their tables (named groups, signature schemes) now, with the JDK's own
     * providers: Robolectric puts Conscrypt first in each sandbox, and Conscrypt cannot describe every curve
     * those tables list, which would fail the server's first handshake.
     */
    private static void initialiseWithoutConscrypt(SSLContext context) {
        Provider[] providers = Security.getProviders();
        int position = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                position = i + 1;
                Security.removeProvider("Conscrypt");
            }
        }
        try {
            context.createSSLEngine();
        } finally {
            if (position > 0) {
                Security.insertProviderAt(providers[position - 1], position);
            }
        }
    }

    /** Maps the hosts of the JVM's hosts file to the address the server took. */
    private static void pointHostsFile(String address) throws IOException {
        String path = System.getProperty("jdk.net.hosts.file");
        if (path == null || !new File(path).isFile()) {
            return;
        }
        File file = new File(path);
        List<String> lines = new ArrayList<String>();
        boolean changed = false;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && !parts[0].startsWith("#") && !parts[0].equals(address)) {
                line = address + " " + parts[1];
                changed = true;
            }
            lines.add(line);
        }
        if (changed) {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        }
    }

    /** Hands each exchange to the service its host names. */
    static void serve(HttpExchange exchange) throws IOException {
        Call call = null;
        Reply reply;
        try {
            call = new Call(exchange);
            reply = route(call);
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Reply.json(500, "{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}}");
        }
        if (reply == null) {
            reply = Reply.text(404, "no such resource: " + (call == null ? "" : call.host + call.path));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        byte[] body = reply.body;
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Reply route(Call call) throws Exception {
        String host = call.host;
        if (host.equals("api.twitter.draw2.example")) {
            return Twitter.serve(call);
        }
        if (host.endsWith(".draw2.example")) {
            String service = host.substring(0, host.indexOf('.'));
            if (service.equals("static")) {
                return StaticHost.serve(call);
            }
            return Rest.serve(service, call);
        }
        if (host.equals("www.obrorio.com") || host.equals("geo.tp-cdn.com")) {
            return OfferWall.serve(call);
        }
        if (host.equals("static.example") || host.equals("links.example")) {
            return StaticHost.serve(call);
        }
        if (call.form("payload") != null || host.equals("backend.example") || host.startsWith("api.staging.economy")) {
            return EconomyApi.serve(call);
        }
        if (call.form("p") != null) {
            return Dapi.serve(call);
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

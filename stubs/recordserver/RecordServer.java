/*
 * Stand-in for the record server, which can't be had: a small HTTP server on 127.0.0.1. The client
 * stays unchanged and reaches it as its proxy (http.proxyHost / http.proxyPort), so it takes
 * absolute-URI requests such as POST http://record.example:80/Spread/Server.aspx. It answers each
 * first open (UserFirstOpen.aspx) with a new user id of its own counting, decrypts the Data of
 * every upload with the app id and key that it is given (AES/CBC/PKCS5Padding, key and IV the MD5
 * of app key and app id, URL-safe Base64, pieces separated by '+'), prints the page, the params
 * and the records, and keeps them for a test to read.
 *
 * Run alone: java stubs/recordserver/RecordServer.java [port] [appId] [appKey]
 */
package recordserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RecordServer {

    /** One upload as the server took it. */
    public static final class Upload {
        public final String page;
        public final Map<String, String> params;
        /** The decrypted pieces of the Data param. */
        public final List<String> records;

        Upload(final String page, final Map<String, String> params, final List<String> records) {
            this.page = page;
            this.params = params;
            this.records = records;
        }

        @Override
        public String toString() {
            return page + " " + params + " " + records;
        }
    }

    private final HttpServer server;
    private final byte[] iv;
    private final byte[] key;
    private final List<Upload> uploads = new ArrayList<>();
    private int lastUserId;

    private RecordServer(final int port, final String appId, final String appKey) throws Exception {
        iv = md5(appId);
        key = md5(appKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static RecordServer start(final int port, final String appId, final String appKey) throws Exception {
        return new RecordServer(port, appId, appKey);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Upload> uploadsTo(final String page) {
        final List<Upload> found = new ArrayList<>();
        for (final Upload upload : uploads) {
            if (upload.page.equals(page)) {
                found.add(upload);
            }
        }
        return found;
    }

    private void handle(final HttpExchange exchange) throws IOException {
        String answer = "OK";
        int status = 200;
        try {
            final String path = exchange.getRequestURI().getPath();
            final String page = path.substring(path.lastIndexOf('/') + 1);
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            final Map<String, String> params = new LinkedHashMap<>();
            for (final String pair : body.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            final List<String> records = new ArrayList<>();
            for (final String piece : params.getOrDefault("Data", "").split("\\+")) {
                final String base64 = piece.replaceAll("\\s", "");
                if (!base64.isEmpty()) {
                    records.add(decrypt(Base64.getUrlDecoder().decode(base64)));
                }
            }
            final Upload upload = new Upload(page, params, records);
            synchronized (this) {
                if ("UserFirstOpen.aspx".equals(page)) {
                    answer = String.valueOf(++lastUserId);
                }
                uploads.add(upload);
            }
            System.out.println("record server: " + upload + " -> " + answer);
        } catch (final Exception ex) {
            status = 400;
            answer = String.valueOf(ex);
            System.out.println("record server: refused " + exchange.getRequestURI() + ": " + ex);
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String decrypt(final byte[] data) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private static byte[] md5(final String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(final String[] args) throws Exception {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final String appId = args.length > 1 ? args[1] : "lt-app";
        final String appKey = args.length > 2 ? args[2] : "lt-key";
        final RecordServer server = start(port, appId, appKey);
        System.out.println("record server on 127.0.0.1:" + server.getPort()
                + "; point the client at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
    }
}

/**
 * Stands in for the config server of the test environment, on loopback and a free port: it signs
 * the config packages it publishes with a fixed test key pair (test-only), answers the update
 * check (POST /v2/checkUpdate) with the configs it holds newer, serves the packages, and answers
 * HTTP DNS look-ups (GET /dns?host=H). start() points TestEnv at it.
 */
package com.heytap.env;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TestConfigServer {
    /** Hex X.509 public key of the test key pair. */
    public static final String PUBLIC_KEY = "3059301306072a8648ce3d020106082a8648ce3d03010703420004fd3285d73e09959287d145fc2d629a7eeff437acefd052b7735dc9d0d45b1b1dd0a644aa8f62705e0c26c52fd766113d3e4cee955f8d18d696b96c036c962ea2";
    /** Hex PKCS#8 private key of the test key pair; it signs nothing but test packages. */
    private static final String PRIVATE_KEY = "3041020100301306072a8648ce3d020106082a8648ce3d030107042730250201010420f3937f02ae4948ec5e7e931825808ef9de3d53486446c80a5568545a06721fa7";

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Object[]> configs = new ConcurrentHashMap<>();
    private final Map<String, List<String>> dns = new ConcurrentHashMap<>();
    private final AtomicInteger checks = new AtomicInteger();
    private volatile int productVersion;

    private TestConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/v2/checkUpdate", this::check);
        server.createContext("/config/", exchange -> {
            Object[] config = configs.get(exchange.getRequestURI().getPath().substring("/config/".length()));
            answer(exchange, config == null ? 404 : 200, config == null ? new byte[0] : (byte[]) config[2]);
        });
        server.createContext("/dns", exchange -> {
            String host = exchange.getRequestURI().getQuery().replaceFirst("^host=", "");
            List<String> ips = dns.getOrDefault(host, Arrays.asList());
            answer(exchange, 200, json(() -> new JSONObject().put("host", host).put("ips", new JSONArray(ips))));
        });
        server.start();
    }

    /** Starts a server and sets the TestEnv url and key to it. */
    public static TestConfigServer start() throws IOException {
        TestConfigServer testServer = new TestConfigServer();
        System.setProperty(TestEnv.URL_PROPERTY, testServer.baseUrl);
        System.setProperty(TestEnv.KEY_PROPERTY, PUBLIC_KEY);
        return testServer;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String dnsUrl() {
        return baseUrl + "/dns";
    }

    /** Update checks received so far. */
    public int checkCount() {
        return checks.get();
    }

    public void setProductVersion(int version) {
        productVersion = version;
    }

    /** Signs and serves a package of the config. */
    public void publish(String configCode, int type, int version, byte[] configContent) {
        publishPackage(configCode, type, version, buildPackage(configCode, type, version, configContent));
    }

    /** Serves the package bytes as they are, e.g. a badly signed one. */
    public void publishPackage(String configCode, int type, int version, byte[] packageBytes) {
        configs.put(configCode, new Object[]{type, version, packageBytes});
    }

    public void publishDns(String host, String... ips) {
        dns.put(host, Arrays.asList(ips));
    }

    /** Stops serving and points TestEnv away from this server again. */
    public void stop() {
        server.stop(0);
        System.clearProperty(TestEnv.URL_PROPERTY);
        System.clearProperty(TestEnv.KEY_PROPERTY);
    }

    /**
     * A config package: a zip of info (JSON), config (the content) and sign (SHA256withECDSA over
     * info then config, with the test private key).
     */
    public static byte[] buildPackage(String configCode, int type, int version, byte[] configContent) {
        try {
            byte[] info = new JSONObject().put("configCode", configCode).put("type", type).put("version", version)
                    .toString().getBytes(StandardCharsets.UTF_8);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(hex(PRIVATE_KEY))));
            signature.update(info);
            signature.update(configContent);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                String[] names = {"info", "config", "sign"};
                byte[][] contents = {info, configContent, signature.sign()};
                for (int i = 0; i < names.length; i++) {
                    zip.putNextEntry(new ZipEntry(names[i]));
                    zip.write(contents[i]);
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void check(HttpExchange exchange) throws IOException {
        checks.incrementAndGet();
        byte[] body = readAll(exchange.getRequestBody());
        answer(exchange, 200, json(() -> {
            JSONArray asked = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("configs");
            JSONArray items = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String code = asked.getJSONObject(i).getString("configCode");
                Object[] config = configs.get(code);
                if (config != null && (int) config[1] > asked.getJSONObject(i).optInt("version")) {
                    items.put(new JSONObject().put("config_code", code).put("type", config[0]).put("version", config[1])
                            .put("url", baseUrl + "/config/" + code));
                }
            }
            return new JSONObject().put("productVersion", productVersion).put("items", items);
        }));
    }

    private interface JsonBody {
        JSONObject build() throws Exception;
    }

    private static byte[] json(JsonBody body) {
        try {
            return body.build().toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

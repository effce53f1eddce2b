/*
 * Stand-in for the panel's own REST API (a device, which is not rebuilt here): a plain HTTP
 * server on localhost at the port that BasicRestContext() addresses. It serves the device
 * information and the copy, scanner, fax and printer status from stubs/panel.properties; a test
 * may change any of those values.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;

public final class PanelRestApi {

    private static final String[] UNITS = { "copy", "scanner", "fax", "printer" };
    private static final String[] DEVICE_KEYS = { "destination", "vendorName", "modelName", "serialNumber" };

    private static HttpServer server;
    private static final Properties values = new Properties();

    private PanelRestApi() {
    }

    /** Starts the server once per JVM and loads the values of stubs/panel.properties afresh. */
    public static synchronized void start() throws IOException {
        try (InputStream in = new FileInputStream("stubs/panel.properties")) {
            values.clear();
            values.load(in);
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", BasicRestContext.DEFAULT_PORT), 0);
            server.createContext("/rws/property/deviceInfo", PanelRestApi::deviceInfo);
            for (String unit : UNITS) {
                server.createContext("/rws/service/" + unit + "/status", exchange -> status(exchange, unit));
            }
            server.start();
        }
    }

    /** Sets a device value (e.g. modelName) or a unit's error level (e.g. copy). */
    public static void set(String key, String value) {
        values.setProperty(key, value);
    }

    private static void deviceInfo(HttpExchange exchange) throws IOException {
        try {
            JSONObject description = new JSONObject();
            for (String key : DEVICE_KEYS) {
                description.put(key, values.getProperty(key));
            }
            reply(exchange, new JSONObject().put("deviceDescription", description));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void status(HttpExchange exchange, String unit) throws IOException {
        try {
            reply(exchange, new JSONObject().put("occuredErrorLevel", values.getProperty(unit)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

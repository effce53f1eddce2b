/*
 * Stand-in for the help site (a server, which is not rebuilt here): HTTPS on this machine, port
 * 443, reached as support-host.example through the hosts file that the build hands to the JVM,
 * with the certificate of the keystore that the JVM trusts. The content information of a path
 * /smart/.../model/<model>/... answers with the header TIPS_CONTENTS "1" when
 * stubs/helpsite-contents.txt lists the model, "0" when it does not, or the text that a test
 * hands to answer(); "/" answers the connection check.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HelpSite {

    private static HttpsServer server;
    private static volatile String answer;

    private HelpSite() {
    }

    /** Starts the server once per JVM, answering from the list again. */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        answer = null;
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", HelpSite::handle);
        server.start();
    }

    /** Takes the site off the network, until the next start. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers the content information with the given text until the next start. */
    public static void answer(String text) {
        answer = text;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        List<String> segments = Arrays.asList(exchange.getRequestURI().getPath().split("/"));
        int model = segments.indexOf("model");
        if (segments.contains("smart") && model >= 0 && model + 1 < segments.size()) {
            List<String> contents = Files.readAllLines(Paths.get("stubs/helpsite-contents.txt"));
            exchange.getResponseHeaders().set("TIPS_CONTENTS", answer != null ? answer
                    : contents.contains(segments.get(model + 1)) ? "1" : "0");
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}

package com.melmetra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * A stand-in for the certificate server, which can't be had: https on port 443 of 127.0.0.1 for
 * https://certs.example/cares/webMobile/mobileCertAPI.wml (core.CertificateManager). The hosts
 * setting gives certs.example the address of api.example, so the path is served by StandInServer's
 * https server (same key, stubs/stand-in.jks, whose names include certs.example).
 * "?securityCode=" answers the code's entry of standin/certs/codes.properties (certificate code and
 * password, encoded for FrameworkUtil.decryptText), or an empty body for an unknown code.
 * "?certificateCode=" sends standin/certs/&lt;code&gt;.bks as an attachment.
 */
public final class CertServer {

    private static HttpsServer server;
    private static boolean started;

    /** Starts once, with StandInServer; if another process already serves the port, that one is used. */
    public static synchronized void start() {
        if (started) return;
        StandInServer.start();
        server = StandInServer.server();
        if (server != null) server.createContext("/cares/webMobile/mobileCertAPI.wml", CertServer::handle);
        else System.err.println("CertServer: 127.0.0.1:443 is already in use");
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        if (server == null) return;
        System.out.println("CertServer: https://127.0.0.1:443/cares/webMobile/mobileCertAPI.wml");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange x) throws IOException {
        Map<String, String> q = StandInServer.params(x.getRequestURI().getRawQuery());
        String code = q.get("certificatecode");
        byte[] body = new byte[0];
        int status = 200;
        if (code != null) {
            try (InputStream in = StandInServer.resource("certs/" + code.replaceAll("[^A-Za-z0-9]", "") + ".bks")) {
                body = in.readAllBytes();
                x.getResponseHeaders().set("Content-Disposition", "attachment; fileName=" + code + ".bks");
            } catch (IOException unknown) {
                status = 404;
            }
        } else if (q.get("securitycode") != null) {
            Properties codes = new Properties();
            try (InputStream in = StandInServer.resource("certs/codes.properties")) {
                codes.load(in);
            }
            body = codes.getProperty(q.get("securitycode"), "").getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", code != null ? "application/octet-stream" : "text/plain");
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}

package com.melmetra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * A stand-in for the certificate server, which can't be had: plain http on 127.0.0.1:80 for
 * http://certs.example/cares/webMobile/mobileCertAPI.wml (core.CertificateManager).
 * "?securityCode=" answers the code's entry of standin/certs/codes.properties (certificate code and
 * password, encoded for FrameworkUtil.decryptText), or an empty body for an unknown code.
 * "?certificateCode=" sends standin/certs/&lt;code&gt;.bks as an attachment.
 */
public final class CertServer {

    private static HttpServer server;
    private static boolean started;

    /** Starts once; if another process already serves the port, that one is used. */
    public static synchronized void start() {
        if (started) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("certs.example"), 80), 0);
            s.createContext("/cares/webMobile/mobileCertAPI.wml", CertServer::handle);
            s.start();
            server = s;
            started = true;
        } catch (BindException e) {
            started = true;
            System.err.println("CertServer: 127.0.0.1:80 is already in use");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        if (server == null) return;
        System.out.println("CertServer: http://127.0.0.1:80/cares/webMobile/mobileCertAPI.wml");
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

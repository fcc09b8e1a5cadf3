/*
 * Serves POSTed forms on the loopback address. handle decodes the base64 JSON that follows data=
 * and keeps the encoded device ids seen by this server object. Its answers are HashUtils-encoded
 * JSON, and start must run before stop.
 */
package com.fentalor.stubs;

import android.util.Base64;

import com.fentalor.util.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the register server (app.music-service.example) that RegisterTask and
 * ResultDateTask post to, which cannot be had. It listens on this machine (a hosts-file setting
 * points the host name here) over HTTPS, with the JVM's default key: the build makes a certificate
 * for the host name (target/register.p12) that the tests' JVM takes as its key and trust store.
 * register.php records the device: 210 for a device it has not seen,
 * 220 for one it knows. receive.php, the licence date call, always refuses: it gives no date (that
 * call stays on plain HTTP, which nothing answers here, so it is refused all the same).
 * Requests and answers use the app's own HashUtils encoding.
 */
public class RegisterServer implements HttpHandler {
    private final Set<String> devices = new HashSet<String>();
    private HttpsServer server = null;

    public void start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/senior_music/arm/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String data = URLDecoder.decode(form.substring(form.indexOf("data=") + 5), "UTF-8");
        JSONObject answer = new JSONObject();

        try {
            JSONObject request = new JSONObject(new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8));
            if (exchange.getRequestURI().getPath().endsWith("/register.php")) {
                synchronized (devices) {
                    answer.put("result_code", devices.add(HashUtils.convert(request.getString("imei"))) ? "210" : "220");
                }
            } else {
                answer.put("result_code", "400");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }

        byte[] body = HashUtils.convert(answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

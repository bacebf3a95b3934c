// Stand-in for the game's version server (a game's server, not rebuilt): on 127.0.0.1 it answers
// the version check with the JSON a run or test gives it, and serves the package file it is given
// at /package.apk. "{base}" in the answer stands for the server's own address. It keeps the
// queries and the downloads it received.
package com.lanrinex.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionServer implements AutoCloseable {
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /** answer: the version check's JSON body; packageFile: the bytes of /package.apk, null for 404 */
    public VersionServer(String answer, byte[] packageFile) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Api/andVersion.html", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = answer.replace("{base}", url("")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.createContext("/package.apk", exchange -> {
            downloads.add(exchange.getRequestURI().toString());
            if (packageFile == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, packageFile.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(packageFile); }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("sgz.version_check_url", url("/Api/andVersion.html"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

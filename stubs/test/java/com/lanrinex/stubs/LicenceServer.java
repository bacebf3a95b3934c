// Stand-in for the speed SDK's token server, a licence check: it always refuses. A token request
// gets no token; a token check gets the refusal code it was made with (never 0, valid). It counts
// the requests it received.
package com.lanrinex.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenceServer implements AutoCloseable {
    public final AtomicInteger tokenRequests = new AtomicInteger();
    public final AtomicInteger checkRequests = new AtomicInteger();
    private final HttpServer server;

    /** refusalCode: the code a token check answers, e.g. 401 invalid or 602 expired */
    public LicenceServer(int refusalCode) throws Exception {
        if (refusalCode == 0) throw new IllegalArgumentException("the licence stand-in always refuses");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token/get", exchange -> {
            tokenRequests.incrementAndGet();
            reply(exchange, "{\"code\":403,\"msg\":\"licence refused\",\"data\":null}");
        });
        server.createContext("/token/check", exchange -> {
            checkRequests.incrementAndGet();
            reply(exchange, "{\"code\":" + refusalCode + ",\"msg\":\"licence refused\"}");
        });
        server.start();
        System.setProperty("cydator.server_url", url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

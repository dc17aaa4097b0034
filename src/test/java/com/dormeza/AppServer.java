package com.dormeza;

import com.dormeza.stubserver.StubServer;

/** Starts the stub API server (stubs/server) once per JVM, on the port Maven reserved (stub.port). */
public final class AppServer {
    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stub.port", 0));
        }
        return server;
    }
}

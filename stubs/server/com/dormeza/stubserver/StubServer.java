// Stand-in for the app's API server: HTTP on 127.0.0.1 (api.php, images, update APK), the chat relay and the crash-report endpoint.
package com.dormeza.stubserver;

import com.dormeza.stubserver.State.Message;
import com.dormeza.stubserver.State.RelaySession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final String JSON = "application/json; charset=utf-8";

    /** The server's data; lock on it when reading or changing it from a test. */
    public final State state;
    private final HttpServer http;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Request parameters from the query string and a form-urlencoded or multipart body, plus the multipart files. */
    static class Req {
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final List<byte[]> files = new ArrayList<byte[]>();
        byte[] body = new byte[0];

        String get(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        List<String> all(String name) {
            return params.containsKey(name) ? params.get(name) : new ArrayList<String>();
        }

        int num(String name) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        void add(String name, String value) {
            if (!params.containsKey(name)) params.put(name, new ArrayList<String>());
            params.get(name).add(value);
        }
    }

    private StubServer(int port) throws IOException {
        state = State.load();
        api = new Api(state, this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Puts the seed data back, dropping every change since the start (tests call it between tests). */
    public void reset() {
        synchronized (state) {
            State fresh = State.load();
            try {
                for (java.lang.reflect.Field f : State.class.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(state, f.get(fresh));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The last SMS code sent to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    byte[] toJson(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = read(ex);
            synchronized (state) {
                reply = route(ex.getRequestURI().getPath(), r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, JSON, toJson(Api.fail(500, "服务器错误: " + e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, Req r) {
        switch (path) {
            case "/api.php":
                return api.call(r);
            case "/image/":
            case "/image":
                return file(r.get("filename"));
            case "/relay/connect": {
                Integer mid = state.tokens.get(r.get("token"));
                if (mid == null) return json(Api.fail(401, "token无效"));
                for (RelaySession old : state.relaySessions.values()) if (old.mid == mid) old.kicked = true;
                RelaySession rs = new RelaySession();
                rs.mid = mid;
                String id = UUID.randomUUID().toString().replace("-", "");
                state.relaySessions.put(id, rs);
                return json(Api.ok(Api.obj("userId", String.valueOf(mid), "session", id)));
            }
            case "/relay/send": {
                RelaySession rs = state.relaySessions.get(r.get("session"));
                if (rs == null || rs.kicked) return json(Api.fail(401, "连接已失效"));
                if (r.get("targetId") == null || r.get("content") == null) return json(Api.fail(400, "缺少参数"));
                Message m = new Message();
                m.id = state.nextMessage++;
                m.senderId = String.valueOf(rs.mid);
                m.targetId = r.get("targetId");
                m.type = "image".equals(r.get("type")) ? "image" : "text";
                m.content = r.get("content");
                m.sentTime = System.currentTimeMillis();
                state.messages.add(m);
                return json(Api.ok(m));
            }
            case "/relay/upload": {
                RelaySession rs = state.relaySessions.get(r.get("session"));
                if (rs == null || rs.kicked) return json(Api.fail(401, "连接已失效"));
                if (r.body.length == 0) return json(Api.fail(400, "没有收到图片"));
                return json(Api.ok(Api.obj("url", baseUrl() + state.store(r.body, ".jpg"))));
            }
            case "/relay/poll": {
                RelaySession rs = state.relaySessions.get(r.get("session"));
                if (rs == null) return json(Api.fail(401, "连接已失效"));
                long after = 0;
                try {
                    after = Long.parseLong(r.get("after"));
                } catch (RuntimeException ignored) {
                }
                String me = String.valueOf(rs.mid);
                List<Message> list = new ArrayList<Message>();
                for (Message m : state.messages)
                    if (m.id > after && (me.equals(m.senderId) || me.equals(m.targetId))) list.add(m);
                return json(Api.ok(Api.obj("status", rs.kicked ? "KICKED_OFFLINE_BY_OTHER_CLIENT" : "CONNECTED", "messages", list)));
            }
            case "/cpi/crash": {
                String report = new String(r.body, StandardCharsets.UTF_8);
                state.crashes.add(report);
                System.out.println("Crash report: " + report);
                return json(Api.obj("en", 0));
            }
            case Api.APK:
                return new Reply(200, "application/vnd.android.package-archive",
                        ("stand-in update package " + Api.VERSION).getBytes(StandardCharsets.UTF_8));
            default:
                return file(path);
        }
    }

    private Reply file(String path) {
        byte[] b = path == null ? null : state.uploads.get(path);
        if (b == null) return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        String type = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png"
                : b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, b);
    }

    private Reply json(Object o) {
        return new Reply(200, JSON, toJson(o));
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(r, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        r.body = out.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return r;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(r, new String(r.body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(r, m.group(1));
        }
        return r;
    }

    private static void form(Req r, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            r.add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return v;
        }
    }

    private static void multipart(Req r, String boundary) {
        byte[] b = r.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (filename != null) r.files.add(content);
            else if (name != null) r.add(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] part, int from) {
        outer:
        for (int i = from; i <= b.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (b[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}

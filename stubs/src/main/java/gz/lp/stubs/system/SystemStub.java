// Stands in for the maker's system services the mall reaches over HTTP: the file service
// (RemoteFileService.upload, POST /upload, GET /files/<name>), the user service
// (RemoteUserService.queryUserList, GET /user/list, inner calls only), the staff auth service
// (POST /auth/login) and the package-push platform behind PackageUtil.pushPackage (POST /push).
package gz.lp.stubs.system;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class SystemStub {

    public static final int DEFAULT_PORT = 9300;

    /** One push the platform accepted. */
    public record Push(String phone, String name) {
    }

    private static final Pattern PHONE = Pattern.compile("[0-9]{11}");
    private static final Pattern STORED_NAME = Pattern.compile("[0-9a-f]{32}(\\.[A-Za-z0-9]{1,10})?");
    private static final Map<String, String> CONTENT_TYPES = Map.of(
            "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
            "bmp", "image/bmp", "webp", "image/webp", "svg", "image/svg+xml", "txt", "text/plain; charset=utf-8");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path fileDir;
    private final StaffSignIn signIn;
    private final List<Push> pushes = new CopyOnWriteArrayList<>();

    private SystemStub(int port) throws IOException {
        this.fileDir = Files.createTempDirectory("lp-stub-files");
        this.signIn = StaffSignIn.fromSettings();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "system-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/upload", ex -> handle(ex, this::upload));
        server.createContext("/files/", ex -> handle(ex, this::download));
        server.createContext("/user/list", ex -> handle(ex, this::userList));
        server.createContext("/auth/login", ex -> handle(ex, this::login));
        server.createContext("/push", ex -> handle(ex, this::push));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (Redis for sign-ins from lp.redis.host / lp.redis.port). */
    public static SystemStub start(int port) {
        try {
            return new SystemStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The pushes accepted so far, oldest first. */
    public List<Push> getPushes() {
        return new ArrayList<>(pushes);
    }

    public void clearPushes() {
        pushes.clear();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        signIn.close();
        try (Stream<Path> files = Files.walk(fileDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // temp folder, best effort
        }
    }

    // ---- file service ----

    private void upload(HttpExchange ex) throws IOException {
        if (!requireMethod(ex, "POST")) {
            return;
        }
        String boundary = MultipartForm.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary == null) {
            sendJson(ex, 400, fail("请求不是multipart/form-data"));
            return;
        }
        MultipartForm.Part file = null;
        try {
            for (MultipartForm.Part part : MultipartForm.parse(readBody(ex), boundary)) {
                if ("file".equals(part.name())) {
                    file = part;
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            sendJson(ex, 400, fail("multipart格式错误: " + e.getMessage()));
            return;
        }
        if (file == null) {
            sendJson(ex, 400, fail("缺少文件"));
            return;
        }
        String ext = extension(file.fileName());
        String stored = UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
        Files.write(fileDir.resolve(stored), file.content());

        String url = "http://127.0.0.1:" + port() + "/files/" + stored;
        JSONObject data = new JSONObject();
        data.put("localURL", url);
        sendJson(ex, 200, ok(data));
    }

    private void download(HttpExchange ex) throws IOException {
        if (!requireMethod(ex, "GET")) {
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path file = fileDir.resolve(name);
        if (!STORED_NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            sendJson(ex, 404, fail("文件不存在"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", CONTENT_TYPES.getOrDefault(extension(name), "application/octet-stream"));
        send(ex, 200, bytes);
    }

    // ---- user service ----

    private void userList(HttpExchange ex) throws IOException {
        if (!requireMethod(ex, "GET")) {
            return;
        }
        if (!"inner".equals(ex.getRequestHeaders().getFirst("from-source"))) {
            // as the maker's inner-auth check answers: HTTP 200 with a failed R
            sendJson(ex, 200, fail("没有内部访问权限，不允许访问"));
            return;
        }
        sendJson(ex, 200, ok(StubUsers.all()));
    }

    // ---- staff sign-in ----

    private void login(HttpExchange ex) throws IOException {
        if (!requireMethod(ex, "POST")) {
            return;
        }
        Map<String, String> query = query(ex);
        Long userId = null;
        try {
            userId = query.get("userId") == null ? null : Long.valueOf(query.get("userId"));
        } catch (NumberFormatException ignored) {
            // unknown user below
        }
        String token = signIn.signIn(userId, userId == null ? query.get("userName") : null);
        if (token == null) {
            sendJson(ex, 200, fail("用户不存在"));
            return;
        }
        JSONObject data = new JSONObject();
        data.put("token", token);
        sendJson(ex, 200, ok(data));
    }

    // ---- package-push platform ----

    private void push(HttpExchange ex) throws IOException {
        if (!requireMethod(ex, "POST")) {
            return;
        }
        JSONObject body;
        try {
            body = JSON.parseObject(new String(readBody(ex), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        String phone = body == null ? null : body.getString("phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            sendJson(ex, 200, result(500, "手机号格式错误", null));
            return;
        }
        pushes.add(new Push(phone, body.getString("name")));
        sendJson(ex, 200, result(200, "推送成功", null));
    }

    // ---- plumbing ----

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private static void handle(HttpExchange ex, Handler handler) {
        try (ex) {
            handler.handle(ex);
        } catch (Exception e) {
            try {
                sendJson(ex, 500, fail(String.valueOf(e.getMessage())));
            } catch (Exception ignored) {
                // response already started
            }
        }
    }

    private static boolean requireMethod(HttpExchange ex, String method) throws IOException {
        if (method.equals(ex.getRequestMethod())) {
            return true;
        }
        ex.getResponseHeaders().set("Allow", method);
        sendJson(ex, 405, fail("不支持的请求方法"));
        return false;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String extension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        int dot = base.lastIndexOf('.');
        String ext = dot < 0 ? "" : base.substring(dot + 1).toLowerCase(Locale.ROOT);
        return ext.matches("[a-z0-9]{1,10}") ? ext : "";
    }

    private static JSONObject ok(Object data) {
        return result(200, "操作成功", data);
    }

    private static JSONObject fail(String msg) {
        return result(500, msg, null);
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, status, body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

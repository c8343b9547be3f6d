// Stands in for the maker's system services the mall reaches over HTTP: the file service
// (RemoteFileService.upload, POST /upload, GET /files/<name>), the user service
// (RemoteUserService.queryUserList, GET /user/list, inner calls only) and the package-push platform
// behind PackageUtil.pushPackage (POST /push).
package gz.lp.stubs.system;

import cn.hutool.core.net.multipart.MultipartFormData;
import cn.hutool.core.net.multipart.UploadFile;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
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

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path fileDir;
    private final List<Push> pushes = new CopyOnWriteArrayList<>();

    private SystemStub(int port) throws IOException {
        this.fileDir = Files.createTempDirectory("lp-stub-files");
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
        server.createContext("/push", ex -> handle(ex, this::push));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port. */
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
        try (Stream<Path> files = Files.walk(fileDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // temp folder, best effort
        }
    }

    // ---- file service ----

    private void upload(HttpExchange ex) throws IOException {
        MultipartFormData form = new MultipartFormData();
        try (InputStream in = ex.getRequestBody()) {
            form.parseRequestStream(in, StandardCharsets.UTF_8);
        }
        UploadFile file = form.getFile("file");
        if (file == null) {
            sendJson(ex, 400, fail("缺少文件"));
            return;
        }
        String ext = extension(file.getFileName());
        String stored = UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
        file.write(fileDir.resolve(stored).toFile());

        String url = "http://127.0.0.1:" + port() + "/files/" + stored;
        JSONObject data = new JSONObject();
        data.put("localURL", url);
        sendJson(ex, 200, ok(data));
    }

    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path file = fileDir.resolve(name);
        if (!STORED_NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            sendJson(ex, 404, fail("文件不存在"));
            return;
        }
        send(ex, 200, Files.readAllBytes(file));
    }

    // ---- user service ----

    private void userList(HttpExchange ex) throws IOException {
        if (!"inner".equals(ex.getRequestHeaders().getFirst("from-source"))) {
            // as the maker's inner-auth check answers: HTTP 200 with a failed R
            sendJson(ex, 200, fail("没有内部访问权限，不允许访问"));
            return;
        }
        sendJson(ex, 200, ok(StubUsers.all()));
    }

    // ---- package-push platform ----

    private void push(HttpExchange ex) throws IOException {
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

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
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

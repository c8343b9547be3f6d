// Stand-in for WeChat's servers (api.weixin.qq.com sign-in and api.mch.weixin.qq.com Pay v3),
// for local runs and tests. One HTTPS server on 127.0.0.1; keys come from stubs/genkeys.sh.
// It speaks plain HTTP/1.1 over TLS itself (one request per connection) because the Pay SDK looks
// up the Wechatpay-* response headers case-sensitively and com.sun.net.httpserver rewrites their case.
// It answers unpaid: only test code (a subclass overriding tradeState) can make an order paid.
package gz.lp.stubs.wechat;

import com.alibaba.fastjson2.JSONObject;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatStub {

    /** A JSAPI order recorded by prepay (amount in fen). */
    public record Order(String outTradeNo, long total, String description, String openid, String appid,
                        String mchid, String prepayId, String transactionId) {
    }

    /** A refund recorded by refund create (amounts in fen). */
    public record Refund(String outRefundNo, String outTradeNo, long refund, long total, String refundId,
                         String createTime) {
    }

    /** An HTTP status and the JSON body to answer with. */
    private record Reply(int status, JSONObject body) {
    }

    private static final ZoneOffset CST = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static final Pattern AUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path keysDir;
    private final int port;
    private final String pubKeyId;
    private final String apiV3Key;
    private final String merchantSerial;
    private final PrivateKey platformKey;
    private final PublicKey merchantKey;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, Refund> refunds = new ConcurrentHashMap<>();
    private final Map<String, String> successTimes = new ConcurrentHashMap<>();
    private ServerSocket server;
    private ExecutorService executor;

    public WeChatStub(Path keysDir, int port) throws IOException, GeneralSecurityException {
        this.keysDir = keysDir;
        this.port = port;
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(keysDir.resolve("wxpay.properties"))) {
            p.load(in);
        }
        pubKeyId = p.getProperty("wx.pay.pub-key-id");
        apiV3Key = p.getProperty("wx.pay.api-v3-key");
        merchantSerial = p.getProperty("wx.pay.merchant-serial-number");
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        platformKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(pem(keysDir.resolve("platform_key.pem"))));
        merchantKey = rsa.generatePublic(new X509EncodedKeySpec(pem(keysDir.resolve("apiclient_pub.pem"))));
    }

    public synchronized WeChatStub start() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keysDir.resolve("tls.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ServerSocket ss = ssl.getServerSocketFactory().createServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", port), 64);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wechat-stub");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        server = ss;
        executor = pool;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
            executor.shutdownNow();
            server = null;
        }
    }

    public Map<String, Order> getOrders() {
        return orders;
    }

    public Map<String, Refund> getRefunds() {
        return refunds;
    }

    /** The trade state query and refund create see; the stand-in never reports paid by itself. */
    protected String tradeState(String outTradeNo) {
        // Unless a subclass overrides this, every order stays NOTPAY, so query never reports paid
        // and refund create always refuses with INVALID_REQUEST; on WeChat Pay, the state changes
        // once the payer pays.
        return "NOTPAY";
    }

    /** The status a recorded refund reports. */
    protected String refundStatus(String outRefundNo) {
        // Unless overridden, every refund stays PROCESSING and never gets a success_time; WeChat
        // Pay moves refunds on to a final status.
        return "PROCESSING";
    }

    // ---------------------------------------------------------------- dispatch

    /** Reads one HTTP/1.1 request from the TLS connection, answers it and closes the connection. */
    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(15_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = String.valueOf(line(in)).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                int i = l.indexOf(':');
                if (i > 0) {
                    headers.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
                }
            }
            byte[] raw = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            URI uri = URI.create(requestLine[1]);
            Reply reply = handle(requestLine[0], uri, headers, new String(raw, StandardCharsets.UTF_8));
            String text = reply.body().toJSONString();
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            Map<String, String> out = new LinkedHashMap<>();
            if (uri.getPath().startsWith("/v3/")) {
                out.putAll(sign(text));
                out.put("Request-ID", HexFormat.of().formatHex(randomBytes(16)));
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status()).append(' ')
                    .append(switch (reply.status()) {
                        case 200 -> "OK";
                        case 400 -> "Bad Request";
                        case 401 -> "Unauthorized";
                        case 404 -> "Not Found";
                        default -> "Error";
                    }).append("\r\n");
            out.put("Content-Type", "application/json; charset=utf-8");
            out.put("Content-Length", String.valueOf(bytes.length));
            out.put("Connection", "close");
            out.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            OutputStream os = socket.getOutputStream();
            os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            os.write(bytes);
            os.flush();
        } catch (IOException | RuntimeException e) {
            // a broken or non-HTTP connection: nothing to answer
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply handle(String method, URI uri, Map<String, String> headers, String body) {
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        Reply reply;
        try {
            if (path.startsWith("/v3/")) {
                reply = pay(headers.get("authorization"), method, uri, body);
            } else if (path.equals("/cgi-bin/token")) {
                reply = new Reply(200, token(q));
            } else if (path.equals("/sns/jscode2session")) {
                reply = new Reply(200, jscode2session(q));
            } else if (path.equals("/wxa/business/getuserphonenumber")) {
                reply = new Reply(200, phone(q, body));
            } else {
                reply = new Reply(404, err(-1, "not found"));
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, path.startsWith("/v3/") ? payErr("PARAM_ERROR", "参数错误: " + e.getMessage())
                    : err(47001, "data format error"));
        }
        return reply;
    }

    // ---------------------------------------------------------------- sign-in (api.weixin.qq.com)

    private JSONObject token(Map<String, String> q) {
        if (!"client_credential".equals(q.get("grant_type"))) {
            return err(40002, "invalid grant_type");
        }
        if (blank(q.get("appid")) || blank(q.get("secret"))) {
            // Any non-blank appid and secret are accepted here, unlike WeChat, which rejects ones
            // that are not registered.
            return err(40013, "invalid appid");
        }
        // self-checking token, so one cached by the service stays valid across stand-in restarts
        String nonce = HexFormat.of().formatHex(randomBytes(12));
        // The token is built from a random nonce plus a hash of that nonce and apiV3Key, so
        // validToken can check it without any stored list. It claims 7200 seconds, but validToken
        // never checks its age, unlike WeChat, where a token expires.
        return new JSONObject().fluentPut("access_token", "AT" + nonce + sha256Hex("at" + nonce + apiV3Key).substring(0, 24))
                .fluentPut("expires_in", 7200);
    }

    private boolean validToken(String t) {
        return t != null && t.length() == 50 && t.startsWith("AT")
                && t.substring(26).equals(sha256Hex("at" + t.substring(2, 26) + apiV3Key).substring(0, 24));
    }

    private JSONObject jscode2session(Map<String, String> q) {
        if (blank(q.get("appid")) || blank(q.get("secret"))) {
            return err(40013, "invalid appid");
        }
        String code = q.get("js_code");
        // Only blank codes and codes starting with "bad" are rejected. Any other code is accepted
        // as often as it is sent and gives the same result each time, unlike WeChat, where a code
        // works only once.
        if (badCode(code)) {
            return err(40029, "invalid code");
        }
        // session_key here depends only on the code, so it is fixed for a given code rather than
        // issued by WeChat for the session.
        return new JSONObject().fluentPut("session_key", Base64.getEncoder().encodeToString(
                        HexFormat.of().parseHex(sha256Hex("session" + code).substring(0, 32))))
                .fluentPut("openid", openid(code));
    }

    private JSONObject phone(Map<String, String> q, String body) {
        if (!validToken(q.get("access_token"))) {
            return err(40001, "invalid credential, access_token is invalid or not latest");
        }
        String code = body.isBlank() ? null : JSONObject.parseObject(body).getString("code");
        if (badCode(code)) {
            return err(40029, "invalid code");
        }
        String phone = phoneOf(code);
        return new JSONObject().fluentPut("errcode", 0).fluentPut("errmsg", "ok")
                .fluentPut("phone_info", new JSONObject().fluentPut("purePhoneNumber", phone));
    }

    /** The openid jscode2session gives for a code: "o" + the first 27 hex digits of sha256(code). */
    public static String openid(String code) {
        // The openid depends only on the code, so two different codes always look like two
        // different users. In WeChat, the openid belongs to the user within the app, whatever code
        // is sent.
        return "o" + sha256Hex(code).substring(0, 27);
    }

    /** The phone getuserphonenumber gives for a code: "138" + 8 digits from sha256(code). */
    public static String phoneOf(String code) {
        // The number is derived from the code and always starts with 138, rather than being the
        // user's real bound phone. The 256-bit digest is taken mod 10^8 and zero-padded to 8
        // digits.
        return "138" + String.format("%08d", new BigInteger(sha256Hex(code), 16).mod(BigInteger.valueOf(100_000_000)));
    }

    private static boolean badCode(String code) {
        return blank(code) || code.startsWith("bad");
    }

    // ---------------------------------------------------------------- Pay v3 (api.mch.weixin.qq.com)

    private synchronized Reply pay(String auth, String method, URI uri, String body) {
        String path = uri.getPath();
        if (!authorized(auth, method, uri, body)) {
            return new Reply(401, payErr("SIGN_ERROR", "签名错误"));
        }
        if (method.equals("POST") && path.equals("/v3/pay/transactions/jsapi")) {
            return prepay(JSONObject.parseObject(body));
        }
        if (method.equals("GET") && path.startsWith("/v3/pay/transactions/out-trade-no/")) {
            Order o = orders.get(path.substring(path.lastIndexOf('/') + 1));
            return o == null ? new Reply(404, payErr("ORDER_NOT_EXIST", "订单不存在"))
                    : new Reply(200, transaction(o));
        }
        if (method.equals("POST") && path.equals("/v3/refund/domestic/refunds")) {
            return refund(JSONObject.parseObject(body));
        }
        if (method.equals("GET") && path.startsWith("/v3/refund/domestic/refunds/")) {
            Refund r = refunds.get(path.substring(path.lastIndexOf('/') + 1));
            return r == null ? new Reply(404, payErr("RESOURCE_NOT_EXISTS", "退款单不存在"))
                    : new Reply(200, refundJson(r));
        }
        return new Reply(404, payErr("NOT_FOUND", "请求的资源不存在"));
    }

    private Reply prepay(JSONObject req) {
        JSONObject amount = req.getJSONObject("amount");
        JSONObject payer = req.getJSONObject("payer");
        String no = req.getString("out_trade_no");
        // Only these fields, the amount and the payer openid are checked here. notify_url only has
        // to be non-blank: this stub never posts a payment notification to it, while WeChat Pay
        // does.
        for (String f : new String[]{"appid", "mchid", "description", "out_trade_no", "notify_url"}) {
            if (blank(req.getString(f))) {
                return new Reply(400, payErr("PARAM_ERROR", "输入源“/body/" + f + "”映射到字段“" + f + "”必填性规则校验失败，此字段为必填项"));
            }
        }
        if (amount == null || amount.getLongValue("total") <= 0) {
            return new Reply(400, payErr("PARAM_ERROR", "订单金额必须大于0"));
        }
        if (payer == null || blank(payer.getString("openid"))) {
            return new Reply(400, payErr("PARAM_ERROR", "JSAPI支付必须传openid"));
        }
        Order old = orders.get(no);
        String prepayId = old != null ? old.prepayId() : "wx" + OffsetDateTime.now(CST).format(DateTimeFormatter.ofPattern("ddHHmmss")) + digits(26);
        String txId = old != null ? old.transactionId() : "4200" + OffsetDateTime.now(CST).format(DateTimeFormatter.ofPattern("yyyyMMdd")) + digits(16);
        orders.put(no, new Order(no, amount.getLongValue("total"), req.getString("description"), payer.getString("openid"),
                req.getString("appid"), req.getString("mchid"), prepayId, txId));
        return new Reply(200, new JSONObject().fluentPut("prepay_id", prepayId));
    }

    /** The Transaction JSON that query by out-trade-no answers for a recorded order (also a notification's plaintext). */
    public JSONObject transaction(Order o) {
        String state = tradeState(o.outTradeNo());
        boolean paid = "SUCCESS".equals(state);
        JSONObject amount = new JSONObject().fluentPut("total", o.total()).fluentPut("currency", "CNY").fluentPut("payer_currency", "CNY");
        JSONObject t = new JSONObject().fluentPut("appid", o.appid()).fluentPut("mchid", o.mchid())
                .fluentPut("out_trade_no", o.outTradeNo()).fluentPut("trade_type", "JSAPI")
                .fluentPut("trade_state", state).fluentPut("trade_state_desc", paid ? "支付成功" : "订单未支付")
                .fluentPut("attach", "").fluentPut("payer", new JSONObject().fluentPut("openid", o.openid()))
                .fluentPut("amount", amount);
        if (paid) {
            t.fluentPut("transaction_id", o.transactionId()).fluentPut("bank_type", "OTHERS")
                    .fluentPut("success_time", successTimes.computeIfAbsent(o.outTradeNo(), k -> now()));
            amount.fluentPut("payer_total", o.total());
        }
        return t;
    }

    private Reply refund(JSONObject req) {
        String refundNo = req.getString("out_refund_no");
        JSONObject amount = req.getJSONObject("amount");
        if (blank(refundNo) || amount == null || amount.getLongValue("refund") <= 0 || amount.getLongValue("total") <= 0) {
            return new Reply(400, payErr("PARAM_ERROR", "out_refund_no、amount.refund、amount.total为必填项且金额须大于0"));
        }
        Order o = orders.get(String.valueOf(req.getString("out_trade_no")));
        if (o == null) {
            return new Reply(404, payErr("RESOURCE_NOT_EXISTS", "订单不存在"));
        }
        Refund done = refunds.get(refundNo);
        if (done != null) {
            return new Reply(200, refundJson(done));
        }
        if (!"SUCCESS".equals(tradeState(o.outTradeNo()))) {
            return new Reply(400, payErr("INVALID_REQUEST", "订单未支付"));
        }
        long refund = amount.getLongValue("refund");
        long total = amount.getLongValue("total");
        if (total != o.total()) {
            return new Reply(400, payErr("INVALID_REQUEST", "订单金额与原订单金额不一致"));
        }
        if (refund > total) {
            return new Reply(400, payErr("INVALID_REQUEST", "退款金额大于订单金额"));
        }
        String tradeNo = o.outTradeNo();
        long before = refunds.values().stream().filter(r -> r.outTradeNo().equals(tradeNo)).mapToLong(Refund::refund).sum();
        if (before + refund > total) {
            return new Reply(400, payErr("INVALID_REQUEST", "申请退款金额超过订单可退金额"));
        }
        // The refund id is "50300" followed by 24 random digits, and create_time is the moment of
        // the request. The refund is recorded at once, with no funds movement.
        Refund r = new Refund(refundNo, tradeNo, refund, total, "50300" + digits(24), now());
        refunds.put(refundNo, r);
        return new Reply(200, refundJson(r));
    }

    /** The Refund JSON that refund create and query answer (also a refund notification's plaintext base). */
    public JSONObject refundJson(Refund r) {
        String status = refundStatus(r.outRefundNo());
        JSONObject j = new JSONObject().fluentPut("refund_id", r.refundId()).fluentPut("out_refund_no", r.outRefundNo())
                .fluentPut("transaction_id", orders.get(r.outTradeNo()).transactionId()).fluentPut("out_trade_no", r.outTradeNo())
                .fluentPut("create_time", r.createTime()).fluentPut("status", status)
                .fluentPut("amount", new JSONObject().fluentPut("total", r.total()).fluentPut("refund", r.refund()));
        if ("SUCCESS".equals(status)) {
            j.fluentPut("success_time", r.createTime());
        }
        return j;
    }

    /** Checks the merchant's WECHATPAY2-SHA256-RSA2048 Authorization header against apiclient_pub.pem. */
    private boolean authorized(String auth, String method, URI uri, String body) {
        if (auth == null || !auth.startsWith("WECHATPAY2-SHA256-RSA2048 ")) {
            return false;
        }
        Map<String, String> a = new HashMap<>();
        Matcher m = AUTH.matcher(auth);
        while (m.find()) {
            a.put(m.group(1), m.group(2));
        }
        String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        // The signature and serial are checked, but the timestamp is never compared with the clock
        // and nonce_str is never checked for reuse, unlike WeChat Pay, which rejects stale
        // requests.
        String msg = method + "\n" + target + "\n" + a.get("timestamp") + "\n" + a.get("nonce_str") + "\n" + body + "\n";
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(merchantKey);
            s.update(msg.getBytes(StandardCharsets.UTF_8));
            // The serial is compared without regard to case.
            return merchantSerial.equalsIgnoreCase(a.get("serial_no")) && a.get("signature") != null
                    && s.verify(Base64.getDecoder().decode(a.get("signature")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Wechatpay-* headers over "timestamp\nnonce\nbody\n", signed with the platform private key. */
    public Map<String, String> sign(String body) {
        try {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = HexFormat.of().formatHex(randomBytes(16)).toUpperCase();
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(platformKey);
            s.update((ts + "\n" + nonce + "\n" + body + "\n").getBytes(StandardCharsets.UTF_8));
            Map<String, String> h = new LinkedHashMap<>();
            h.put("Wechatpay-Serial", pubKeyId);
            h.put("Wechatpay-Timestamp", ts);
            h.put("Wechatpay-Nonce", nonce);
            h.put("Wechatpay-Signature", Base64.getEncoder().encodeToString(s.sign()));
            return h;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject err(int code, String msg) {
        return new JSONObject().fluentPut("errcode", code).fluentPut("errmsg", msg);
    }

    private static JSONObject payErr(String code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", msg);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static byte[] pem(Path file) throws IOException {
        return Base64.getMimeDecoder().decode(Files.readString(file).replaceAll("-----[A-Z ]+-----", "").trim());
    }

    private static String sha256Hex(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String now() {
        return OffsetDateTime.now(CST).truncatedTo(ChronoUnit.SECONDS).format(RFC3339);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}

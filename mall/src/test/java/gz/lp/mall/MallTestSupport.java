package gz.lp.mall;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.stubs.system.StaffSignIn;
import gz.lp.stubs.system.SystemStub;
import gz.lp.stubs.wechat.WeChatStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

/**
 * Shared set-up of the tests: the service against the machine's MariaDB (database lp_mall_test) and
 * Redis, with the stand-ins started in-process once per JVM. The scheduled order-timeout task is not
 * scheduled here (tests call it directly), so it doesn't race the tests.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/lp_mall_test?createDatabaseIfNotExist=true")
@AutoConfigureMockMvc
@Import(MallTestSupport.NoScheduling.class)
public abstract class MallTestSupport {

    /** Out-trade-numbers that the WeChat stand-in reports paid; only tests fill it. */
    protected static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    protected static final WeChatStub WECHAT;
    protected static final SystemStub SYSTEM;

    static {
        try {
            WECHAT = new WeChatStub(Path.of(System.getProperty("lp.keys")), 443) {
                @Override
                protected String tradeState(String outTradeNo) {
                    return PAID.contains(outTradeNo) ? "SUCCESS" : super.tradeState(outTradeNo);
                }
            }.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SYSTEM = SystemStub.start(0);
    }

    @DynamicPropertySource
    static void stubUrls(DynamicPropertyRegistry registry) {
        String url = "http://127.0.0.1:" + SYSTEM.port();
        registry.add("lp.remote.file-url", () -> url);
        registry.add("lp.remote.user-url", () -> url);
        registry.add("lp.push.url", () -> url + "/push");
    }

    @TestConfiguration
    static class NoScheduling {
        @Bean
        TaskScheduler taskScheduler() {
            return new ThreadPoolTaskScheduler() {
                @Override
                public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
                    return null;
                }
            };
        }
    }

    /** A Pay notification as WeChat POSTs it to a notify_url. */
    public record Notify(Map<String, String> headers, String body) {
    }

    @Value("${wx.pay.api-v3-key}")
    private String apiV3Key;
    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;

    /** Sends a request (JSON body unless the body is a String) and returns the answer as JSON. */
    protected JSONObject call(String method, String url, Object body, String token, String... headers) throws Exception {
        MockHttpServletRequestBuilder req = request(HttpMethod.valueOf(method), url).characterEncoding(StandardCharsets.UTF_8);
        if (body != null) {
            req.contentType(body instanceof String ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON)
                    .content(body instanceof String s ? s : JSON.toJSONString(body));
        }
        if (token != null) {
            req.header("Authorization", "Bearer " + token);
        }
        for (int i = 0; i + 1 < headers.length; i += 2) {
            req.header(headers[i], headers[i + 1]);
        }
        return JSON.parseObject(mvc.perform(req).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected JSONObject post(String url, Object body, String token) throws Exception {
        return call("POST", url, body, token);
    }

    /** Runs an insert and answers the generated id. */
    public static int insert(JdbcTemplate jdbc, String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        return keys.getKey().intValue();
    }

    /**
     * Builds a notification (eventType e.g. TRANSACTION.SUCCESS or REFUND.SUCCESS): the plaintext encrypted with
     * AEAD_AES_256_GCM under the APIv3 key, the body signed with the stand-in's platform key.
     */
    protected Notify notification(String eventType, String plaintext) throws Exception {
        String type = eventType.startsWith("REFUND") ? "refund" : "transaction";
        String nonce = UUID.randomUUID().toString().substring(0, 12);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(apiV3Key.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, nonce.getBytes(StandardCharsets.UTF_8)));
        c.updateAAD(type.getBytes(StandardCharsets.UTF_8));
        String body = JSONObject.of("id", nonce, "event_type", eventType, "resource_type", "encrypt-resource", "resource",
                JSONObject.of("algorithm", "AEAD_AES_256_GCM", "original_type", type, "associated_data", type, "nonce", nonce,
                        "ciphertext", Base64.getEncoder().encodeToString(c.doFinal(plaintext.getBytes(StandardCharsets.UTF_8)))))
                .toJSONString();
        Map<String, String> headers = WECHAT.sign(body);
        headers.put("Wechatpay-Signature-Type", "WECHATPAY2-SHA256-RSA2048");
        return new Notify(headers, body);
    }

    /** Signs a member in through /member/appletLogin with the given WeChat code; answers the token. */
    protected String memberToken(String code) throws Exception {
        JSONObject r = post("/member/appletLogin",
                JSONObject.of("openIdCode", code, "phoneCode", code, "nickname", "n-" + code, "avatar", "a.png"), null);
        return r.getJSONObject("data").getString("token");
    }

    /** The member id (member.id) of a member token. */
    protected Integer memberId(String code) {
        return jdbc.queryForObject("select id from member where openid = ?", Integer.class, WeChatStub.openid(code));
    }

    /** A staff token from the sign-in stand-in (1 = admin, 2 = clerk of store 1, 3 = clerk of store 2). */
    protected String staffToken(long userId) {
        try (StaffSignIn signIn = new StaffSignIn()) {
            return signIn.signIn(userId);
        }
    }
}

// Stands in for the maker's auth service: signs a staff user of stub-users.json in by keeping a
// LoginUser (with its SysUser) in Redis the way the service's TokenService keeps sign-ins.
package gz.lp.stubs.system;

import com.alibaba.fastjson2.JSONObject;
import gz.lp.common.security.service.TokenService;
import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

public final class StaffSignIn implements AutoCloseable {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final RedisClient client;
    private StatefulRedisConnection<String, String> connection;

    /** Redis on 127.0.0.1:6379, as the service uses it. */
    public StaffSignIn() {
        this.client = RedisClient.create(RedisURI.create("127.0.0.1", 6379));
    }

    /** Signs in the user with this id and returns the token, or null when the users file has no such user. */
    public synchronized String signIn(long userId) {
        JSONObject user = StubUsers.find(userId);
        if (user == null) {
            return null;
        }
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);

        JSONObject sysUser = new JSONObject();
        sysUser.put("userId", user.getLong("userId"));
        sysUser.put("userName", user.getString("userName"));
        sysUser.put("nickName", user.getString("nickName"));
        sysUser.put("deptId", user.getLong("deptId"));
        JSONObject loginUser = new JSONObject();
        loginUser.put("token", token);
        loginUser.put("userid", user.getLong("userId"));
        loginUser.put("sysUser", sysUser);

        if (connection == null) {
            connection = client.connect();
        }
        connection.sync().setex(TokenService.TOKEN_KEY_PREFIX + token, TokenService.EXPIRE_MINUTES * 60, loginUser.toJSONString());
        return token;
    }

    @Override
    public synchronized void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        client.shutdown(0, 2, TimeUnit.SECONDS);
    }
}

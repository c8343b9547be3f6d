/*
 * Issues and resolves login tokens. createToken stores the user under a prefixed Redis key with a
 * TTL, and getLoginUser reads it back by the same key.
 */
package gz.lp.common.security.service;

import cn.hutool.core.util.IdUtil;

import gz.lp.common.core.utils.StringUtil;
import gz.lp.common.redis.util.RedisUtil;
import gz.lp.system.api.model.LoginUser;

import org.springframework.stereotype.Component;

/**
 * 登录令牌：LoginUser 以 JSON 存于 Redis 的 login_tokens:{token}，有效期 720 分钟
 */
@Component
public class TokenService {
    public static final String TOKEN_KEY_PREFIX = "login_tokens:";
    public static final long EXPIRE_MINUTES = 720;

    /** 为登录用户生成令牌并保存，返回令牌 */
    public String createToken(LoginUser loginUser) {
        String token = IdUtil.fastSimpleUUID();
        // The token is set before saving, so the stored JSON and every later lookup carry it.
        loginUser.setToken(token);
        // 720 minutes × 60 gives 43200 seconds.
        RedisUtil.set(TOKEN_KEY_PREFIX + token, loginUser, EXPIRE_MINUTES * 60);
        return token;
    }

    /** 按令牌取登录用户；令牌为空、无效或已过期时为 null */
    public LoginUser getLoginUser(String token) {
        // Blank tokens return null without a Redis call.
        if (StringUtil.isBlank(token)) {
            return null;
        }
        return RedisUtil.get(TOKEN_KEY_PREFIX + token, LoginUser.class);
    }
}

/*
 * Loads the logged-in user for each request. The class registers itself with Spring MVC through
 * its own addInterceptors. preHandle reads the Authorization header, drops a Bearer prefix and
 * looks the token up through TokenService. Any user found is stored as a request attribute that
 * SecurityUtils later reads.
 */
package gz.lp.common.security.config;

import gz.lp.common.security.service.TokenService;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.system.api.model.LoginUser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 每个请求按 Authorization 头（可带 Bearer 前缀）从 Redis 取出登录用户，放入请求属性供
 * SecurityUtils 读取；没有或无效的令牌不拦截请求，由需要登录的代码自行报错
 */
@Configuration
public class LoginUserInterceptor implements HandlerInterceptor, WebMvcConfigurer {
    private static final String HEADER = "Authorization";
    private static final String PREFIX = "Bearer ";

    private final TokenService tokenService;

    public LoginUserInterceptor(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor runs on every handled request.
        registry.addInterceptor(this);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String token = request.getHeader(HEADER);
        // The prefix test ignores case, so "bearer abc" and "Bearer abc" both yield "abc". A
        // header without the prefix is used whole.
        if (token != null && token.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            token = token.substring(PREFIX.length());
        }
        // The trim removes stray spaces left after the prefix.
        LoginUser loginUser = tokenService.getLoginUser(token == null ? null : token.trim());
        if (loginUser != null) {
            request.setAttribute(SecurityUtils.LOGIN_USER_ATTRIBUTE, loginUser);
        }
        // Always returns true, so requests continue whether or not a user was found.
        return true;
    }
}

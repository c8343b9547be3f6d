/*
 * Reads the current user from request scope, where LoginUserInterceptor stored it under
 * LOGIN_USER_ATTRIBUTE.
 */
package gz.lp.common.security.utils;

import gz.lp.common.core.exception.ServiceException;
import gz.lp.system.api.model.LoginUser;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 当前请求的登录用户（由 LoginUserInterceptor 按 Authorization 头载入）
 */
public final class SecurityUtils {
    public static final String LOGIN_USER_ATTRIBUTE = "gz.lp.loginUser";

    private SecurityUtils() {
    }

    /** 当前登录用户；未登录或登录已过期时抛出 ServiceException */
    public static LoginUser getLoginUser() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Off a request thread the attributes are null, which also leads to the exception below.
        Object loginUser = attributes == null ? null
                : attributes.getAttribute(LOGIN_USER_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST);
        // A missing value and a value that is not a LoginUser both end in the same login-expired
        // error.
        if (!(loginUser instanceof LoginUser user)) {
            throw new ServiceException("登录状态已过期，请重新登录");
        }
        return user;
    }

    /** 当前登录用户的用户 ID（后台用户有，小程序会员为 null） */
    public static Long getUserId() {
        return getLoginUser().getUserid();
    }

    /** 用户 1 为超级管理员 */
    public static boolean isAdmin(Long userId) {
        // The null check guards the unboxing, and only an ID of exactly 1 counts.
        return userId != null && userId == 1L;
    }
}

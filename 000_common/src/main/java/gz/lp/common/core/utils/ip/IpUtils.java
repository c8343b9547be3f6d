package gz.lp.common.core.utils.ip;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 客户端 IP
 */
public final class IpUtils {
    private static final String UNKNOWN = "unknown";

    private IpUtils() {
    }

    /** 当前请求的客户端 IP；不在请求中时为 null */
    public static String getIpAddr() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes servletAttributes)) {
            return null;
        }
        return getIpAddr(servletAttributes.getRequest());
    }

    /** 依次取 X-Forwarded-For 的第一个地址、X-Real-IP、连接地址 */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (isUnknown(ip)) {
            ip = request.getHeader("X-Real-IP");
        } else {
            ip = ip.split(",")[0].trim();
        }
        if (isUnknown(ip)) {
            ip = request.getRemoteAddr();
        }
        return "0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip) ? "127.0.0.1" : ip;
    }

    private static boolean isUnknown(String ip) {
        return ip == null || ip.isBlank() || UNKNOWN.equalsIgnoreCase(ip);
    }
}

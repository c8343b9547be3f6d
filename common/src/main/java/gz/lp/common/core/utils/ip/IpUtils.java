/*
 * Reads the client address of the request bound to the current thread.
 */
package gz.lp.common.core.utils.ip;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 客户端 IP
 */
public final class IpUtils {

    private IpUtils() {
    }

    /** 当前请求的客户端 IP */
    public static String getIpAddr() {
        // getRemoteAddr gives the direct peer, so behind a proxy it is the proxy's address.
        // Outside a request, Spring throws IllegalStateException.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getRemoteAddr();
    }
}

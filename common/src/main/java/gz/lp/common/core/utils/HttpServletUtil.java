/*
 * Request helper that reads the whole servlet request body into a UTF-8 string.
 */
package gz.lp.common.core.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StreamUtils;

/**
 * Servlet 请求工具
 */
public final class HttpServletUtil {
    private HttpServletUtil() {
    }

    /** 读取请求正文（UTF-8） */
    public static String getRequestBody(HttpServletRequest request) {
        try {
            // This consumes the input stream, so later readers of the same request find no body
            // left.
            return StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked so callers need not declare IOException.
            throw new UncheckedIOException("读取请求正文失败", e);
        }
    }
}

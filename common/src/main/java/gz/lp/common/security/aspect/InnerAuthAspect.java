/*
 * Around advice on each method marked InnerAuth. It finds the servlet request bound to the current
 * thread and proceeds only when the from-source header equals inner. Otherwise it throws
 * ServiceException before the method runs.
 */
package gz.lp.common.security.aspect;

import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.security.annotation.InnerAuth;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 拒绝不带 from-source: inner 请求头的 @InnerAuth 调用
 */
@Aspect
@Component
public class InnerAuthAspect {
    public static final String FROM_SOURCE = "from-source";
    public static final String INNER = "inner";

    @Around("@annotation(innerAuth)")
    public Object innerAround(ProceedingJoinPoint point, InnerAuth innerAuth) throws Throwable {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Outside a servlet request there are no ServletRequestAttributes, so request stays null
        // and the call is rejected.
        HttpServletRequest request = attributes instanceof ServletRequestAttributes servletAttributes
                ? servletAttributes.getRequest() : null;
        // equals is case-sensitive, so a header of "Inner" fails, as does a missing header.
        if (request == null || !INNER.equals(request.getHeader(FROM_SOURCE))) {
            throw new ServiceException("没有内部访问权限，不允许访问");
        }
        return point.proceed();
    }
}

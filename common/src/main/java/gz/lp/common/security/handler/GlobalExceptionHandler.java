/*
 * Turns exceptions from controllers into R.failed responses. Spring picks the most specific
 * matching handler. Binding failures and method-parameter validation failures therefore reach
 * their own methods, while anything else falls to the catch-all, which logs it.
 */
package gz.lp.common.security.handler;

import gz.lp.common.core.api.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.HandlerMethodValidationException;

/**
 * 把异常转为 R.failed(消息)，使调用方看到代码抛出的提示
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /** @Validated 请求体/表单校验失败（MethodArgumentNotValidException 也是 BindException） */
    @ExceptionHandler(BindException.class)
    public R<Void> handleBindException(BindException e) {
        // When several fields fail, only the message of the first error listed by BindingResult is
        // returned. A fixed text is used when there are no errors.
        ObjectError error = e.getBindingResult().getAllErrors().stream().findFirst().orElse(null);
        return R.failed(error == null ? "参数校验失败" : error.getDefaultMessage());
    }

    /** 控制器方法参数上的约束（如 @IDMust @RequestParam）校验失败 */
    @ExceptionHandler(HandlerMethodValidationException.class)
    public R<Void> handleMethodValidation(HandlerMethodValidationException e) {
        // Only the first error's message is used; a fixed text is used when the list is empty.
        MessageSourceResolvable error = e.getAllErrors().stream().findFirst().orElse(null);
        return R.failed(error == null ? "参数校验失败" : error.getDefaultMessage());
    }

    @ExceptionHandler(Exception.class)
    public R<Void> handleException(Exception e) {
        log.error("请求处理异常", e);
        // The HTTP status is left unset; the failure is carried by R's code 500 together with the
        // exception's own message.
        return R.failed(e.getMessage() == null ? "系统异常，请联系管理员" : e.getMessage());
    }
}

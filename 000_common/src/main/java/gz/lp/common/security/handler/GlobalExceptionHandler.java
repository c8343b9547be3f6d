package gz.lp.common.security.handler;

import gz.lp.common.core.api.R;
import gz.lp.common.core.exception.ServiceException;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;
import org.springframework.web.ErrorResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.HandlerMethodValidationException;

/**
 * 把异常转为 R.failed(消息)，使调用方看到代码抛出的提示
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(ServiceException.class)
    public R<Void> handleServiceException(ServiceException e) {
        log.info("业务异常：{}", e.getMessage());
        return R.failed(e.getMessage());
    }

    /** @Validated 请求体/表单校验失败（MethodArgumentNotValidException 也是 BindException） */
    @ExceptionHandler(BindException.class)
    public R<Void> handleBindException(BindException e) {
        ObjectError error = e.getBindingResult().getAllErrors().stream().findFirst().orElse(null);
        return R.failed(error == null ? "参数校验失败" : error.getDefaultMessage());
    }

    /** 控制器方法参数上的约束（如 @IDMust @RequestParam）校验失败 */
    @ExceptionHandler(HandlerMethodValidationException.class)
    public R<Void> handleMethodValidation(HandlerMethodValidationException e) {
        MessageSourceResolvable error = e.getAllErrors().stream().findFirst().orElse(null);
        return R.failed(error == null ? "参数校验失败" : error.getDefaultMessage());
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public R<Void> handleConstraintViolation(ConstraintViolationException e) {
        return R.failed(e.getConstraintViolations().stream().findFirst()
                .map(ConstraintViolation::getMessage).orElse("参数校验失败"));
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public R<Void> handleIllegalArgument(IllegalArgumentException e) {
        log.warn("参数异常：{}", e.getMessage());
        return R.failed(e.getMessage());
    }

    @ExceptionHandler(Exception.class)
    public R<Void> handleException(Exception e) {
        if (e instanceof ErrorResponse) {
            // Spring MVC 自身的请求错误（404、方法不支持、请求体无法解析等）
            log.warn("请求错误：{}", e.getMessage());
        } else {
            log.error("请求处理异常", e);
        }
        return R.failed(e.getMessage() == null ? "系统异常，请联系管理员" : e.getMessage());
    }
}

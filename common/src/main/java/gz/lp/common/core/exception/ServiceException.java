/*
 * Unchecked business error whose message GlobalExceptionHandler returns through R.failed.
 */
package gz.lp.common.core.exception;

/**
 * 业务异常：消息原样返回给调用方
 */
public class ServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}

package gz.lp.common.core.api;

import java.io.Serializable;

import lombok.Data;

/**
 * 统一响应体：code 200 成功，500 失败
 */
@Data
public class R<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 200;
    public static final int FAIL = 500;

    private int code;
    private String msg;
    private T data;

    public static <T> R<T> ok() {
        return build(null, SUCCESS, "操作成功");
    }

    public static <T> R<T> ok(T data, String msg) {
        return build(data, SUCCESS, msg);
    }

    public static <T> R<T> success(T data) {
        return build(data, SUCCESS, "操作成功");
    }

    public static <T> R<T> failed() {
        return build(null, FAIL, "操作失败");
    }

    public static <T> R<T> failed(String msg) {
        return build(null, FAIL, msg);
    }

    private static <T> R<T> build(T data, int code, String msg) {
        R<T> r = new R<>();
        r.setCode(code);
        r.setMsg(msg);
        r.setData(data);
        return r;
    }
}

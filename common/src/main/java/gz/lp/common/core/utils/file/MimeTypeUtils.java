/*
 * Picture extensions accepted for upload, kept lowercase to match what FileTypeUtils.getExtension
 * returns.
 */
package gz.lp.common.core.utils.file;

/**
 * 允许上传的文件类型
 */
public final class MimeTypeUtils {
    public static final String[] DEFAULT_ALLOWED_PICTURE = {"bmp", "gif", "jpg", "jpeg", "png"};

    private MimeTypeUtils() {
    }
}

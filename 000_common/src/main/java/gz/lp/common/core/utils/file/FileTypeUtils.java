package gz.lp.common.core.utils.file;

import cn.hutool.core.io.FileUtil;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件类型工具
 */
public final class FileTypeUtils {
    private FileTypeUtils() {
    }

    /**
     * 文件扩展名（小写，不含点）：取自原文件名，没有时按内容类型推断（如 image/png 得到 png）
     */
    public static String getExtension(MultipartFile file) {
        String extension = FileUtil.extName(file.getOriginalFilename());
        if ((extension == null || extension.isEmpty()) && file.getContentType() != null) {
            String type = file.getContentType();
            int slash = type.indexOf('/');
            extension = slash >= 0 ? type.substring(slash + 1) : "";
        }
        return extension == null ? "" : extension.toLowerCase();
    }
}

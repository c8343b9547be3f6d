/*
 * Derives a lowercase file extension from an upload's original name.
 */
package gz.lp.common.core.utils.file;

import cn.hutool.core.io.FileUtil;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件类型工具
 */
public final class FileTypeUtils {
    private FileTypeUtils() {
    }

    /** 文件扩展名（小写，不含点），取自原文件名 */
    public static String getExtension(MultipartFile file) {
        // Example: "Photo.JPG" yields "jpg".
        return FileUtil.extName(file.getOriginalFilename()).toLowerCase();
    }
}

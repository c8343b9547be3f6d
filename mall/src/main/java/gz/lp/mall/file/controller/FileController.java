/*
 * Accepts one picture upload and checks it in a fixed order before it is stored. The file must be
 * non-empty, at most 512000 bytes, have a name free of sensitive words, and have an allowed
 * picture extension. Only a file that passes every check is forwarded to RemoteFileService, and
 * the stored file's local URL is returned. An oversized file throws ServiceException, so nothing
 * after the size check runs for it; every other rejection returns R.failed with a message.
 */
package gz.lp.mall.file.controller;

import gz.lp.common.core.api.R;
import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.core.utils.StringUtil;
import gz.lp.common.core.utils.file.FileTypeUtils;
import gz.lp.common.core.utils.file.MimeTypeUtils;
import gz.lp.common.core.utils.keyword.SensitiveWordFilter;
import gz.lp.common.core.web.controller.BaseController;
import gz.lp.common.log.annotation.Log;
import gz.lp.common.log.enums.BusinessType;
import gz.lp.system.api.RemoteFileService;
import gz.lp.system.api.domain.FileUrl;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传控制器
 *
 */
@RestController
@RequestMapping(value = "/file")
public class FileController extends BaseController {
    /**
     * Stores the file; this controller only validates the upload and unwraps the service's reply.
     */
    @Autowired
    private RemoteFileService remoteFileService;

    /**
     * 图片上传
     *
     * @param file
     * @return
     */
    @PostMapping(value = "/uploadPicture")
    @Log(title = "图片", businessType = BusinessType.IMPORT)
    public R uploadPicture(@RequestParam("PictureFile") MultipartFile file) {
        // An empty upload skips every check and falls through to the generic failure at the end.
        if (!file.isEmpty()) {
            //判断文件大小，格式
            //文件大小，限制在500kb
            long maxSize = 512000L;
            // 512000 is 500 × 1024, so a 512000-byte file passes and a 512001-byte file throws.
            long fileSize = file.getSize();
            if (fileSize > maxSize) {
                throw new ServiceException("文件大小不能超过500KB！");
            }
            // The filter comes from a static getter rather than being injected.
            SensitiveWordFilter sensitiveWordFilter = SensitiveWordFilter.getSensitiveWordFilter();
            // 没有扩展名时使用完整文件名
            int dotIndex = file.getOriginalFilename().indexOf(".");
            // Only the part before the first dot is screened, e.g. "cat.photo.png" gives "cat"; a
            // name with no dot is screened whole.
            String fileName = dotIndex >= 0 ? file.getOriginalFilename().substring(0, dotIndex) : file.getOriginalFilename();
            boolean containtSensitiveWord = sensitiveWordFilter.isContaintSensitiveWord(fileName, 1);
            if (!containtSensitiveWord) {
                //文件格式校验
                String extension = FileTypeUtils.getExtension(file);
                // The extension must match an entry of DEFAULT_ALLOWED_PICTURE; otherwise the
                // message lists the allowed entries as Arrays.toString renders them, e.g. "[a,
                // b]".
                if (!StringUtil.equalsAnyIgnoreCase(extension, MimeTypeUtils.DEFAULT_ALLOWED_PICTURE)) {
                    return R.failed("文件格式不正确，请上传" + Arrays.toString(MimeTypeUtils.DEFAULT_ALLOWED_PICTURE) + "格式");
                }
                R<FileUrl> upload = remoteFileService.upload(file);
                // Both the reply and its data must be non-null before the URL is read; otherwise a
                // file-service error message is returned.
                if (!StringUtil.isNull(upload) && !StringUtil.isNull(upload.getData())) {
                    return R.success(upload.getData().getLocalURL());
                }
                return R.failed("文件服务异常，请联系管理员");
            }
            // Reached when the base name contains a sensitive word.
            return R.failed("图片名称包含敏感词，请修改后上传");
        }
        return R.failed("上传异常，请联系管理员");
    }

}

package gz.lp.system.api;

import gz.lp.common.core.api.R;
import gz.lp.system.api.domain.FileUrl;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件服务
 */
@FeignClient(contextId = "remoteFileService", value = "lp-file", url = "${lp.remote.file-url}")
public interface RemoteFileService {

    /** 上传文件，返回其访问地址 */
    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    R<FileUrl> upload(@RequestPart("file") MultipartFile file);
}

package gz.lp.mall.file.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.system.api.domain.FileUrl;

/**
 * <p>
 * 文件地址 服务类
 * </p>
 *
 */
public interface FileUrlService extends IService<FileUrl> {

}

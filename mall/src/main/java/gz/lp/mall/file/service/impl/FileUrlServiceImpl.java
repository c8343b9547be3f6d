package gz.lp.mall.file.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.system.api.domain.FileUrl;
import gz.lp.mall.file.mapper.FileUrlMapper;
import gz.lp.mall.file.service.FileUrlService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 文件地址 服务实现类
 * </p>
 *
 */
@Service
public class FileUrlServiceImpl extends ServiceImpl<FileUrlMapper, FileUrl> implements FileUrlService {

}

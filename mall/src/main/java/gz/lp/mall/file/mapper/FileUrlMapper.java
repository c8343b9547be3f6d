package gz.lp.mall.file.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.system.api.domain.FileUrl;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 文件地址 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface FileUrlMapper extends BaseMapper<FileUrl> {

}

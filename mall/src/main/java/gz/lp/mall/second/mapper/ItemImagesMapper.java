package gz.lp.mall.second.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.second.entity.ItemImages;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 二手物品图片表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface ItemImagesMapper extends BaseMapper<ItemImages> {

}

/*
 * MyBatis mapper for GoodsImage rows; every operation comes from the inherited BaseMapper CRUD
 * methods.
 */
package gz.lp.mall.product.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.product.entity.GoodsImage;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GoodsImageMapper extends BaseMapper<GoodsImage> {
}

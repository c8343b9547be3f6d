/*
 * MyBatis mapper for GoodsSkuName rows; all operations are the inherited BaseMapper CRUD methods.
 */
package gz.lp.mall.product.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.product.entity.GoodsSkuName;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GoodsSkuNameMapper extends BaseMapper<GoodsSkuName> {
}

/*
 * MyBatis mapper for GoodsSkuValue rows; all operations are the inherited BaseMapper CRUD methods.
 */
package gz.lp.mall.product.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.product.entity.GoodsSkuValue;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GoodsSkuValueMapper extends BaseMapper<GoodsSkuValue> {
}

/*
 * MyBatis mapper for GoodsCategory rows, adding a single-record lookup by id to the inherited CRUD
 * methods.
 */
package gz.lp.mall.product.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.product.entity.GoodsCategory;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GoodsCategoryMapper extends BaseMapper<GoodsCategory> {
    GoodsCategory queryInfo(Integer id);
}

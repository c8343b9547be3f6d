/*
 * MyBatis mapper for GoodsCategoryIndex rows, adding to the inherited CRUD methods a count looked
 * up by category id and a delete keyed by goods id.
 */
package gz.lp.mall.product.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.product.entity.GoodsCategoryIndex;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GoodsCategoryIndexMapper extends BaseMapper<GoodsCategoryIndex> {
    Integer queryGoodsNum(Integer goodsCategoryId);
    void delByGoodsId(Integer goodsId);
}

/*
 * MyBatis mapper for GoodsSku rows, with join-query support from MPJBaseMapper and one locking
 * read.
 */
package gz.lp.mall.product.mapper;

import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.product.entity.GoodsSku;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface GoodsSkuMapper extends MPJBaseMapper<GoodsSku> {

    /**
     * 根据 SKU id 查询对应的库存信息
     */
    @Select("select * from la_goods_sku where id = #{inventoryId} for update")
    GoodsSku selectForUpdate(@Param("inventoryId") Integer inventoryId);
}

/*
 * MyBatis mapper for inventory rows. It adds a paged query, a row-locking read and two list
 * lookups on top of MPJBaseMapper's join-capable CRUD. Only selectForUpdate carries inline SQL
 * here.
 */
package gz.lp.mall.inventory.mapper;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.inventory.entity.Inventory;
import gz.lp.mall.inventory.param.QueryInventoryParam;
import gz.lp.system.api.domain.vo.QueryInventoryVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 商品库存 Mapper 接口
 * </p>
 */
@Mapper
public interface InventoryMapper extends MPJBaseMapper<Inventory> {

    IPage<QueryInventoryVo> query(IPage<QueryInventoryVo> page, @Param("queryInventoryParam") QueryInventoryParam queryInventoryParam);

    /**
     * FOR UPDATE holds a lock on the row for the enclosing transaction; operationStock depends on
     * this so its read and its write of stock are not interleaved with another writer.
     */
    @Select("select * from inventory where inventory_id = #{inventoryId} for update")
    public Inventory selectForUpdate(@Param("inventoryId") Integer inventoryId) ;

    /**
     * storeId is a String here; insertInventory converts the store id with String.valueOf before
     * calling.
     */
    List<Inventory> queryIds(@Param("ids") List<Integer> ids,@Param("storeId") String storeId);

    List<Inventory> queryIdByStoreId(@Param("storeId") Integer storeId,@Param("date") String date);

}

/*
 * Gives Store the join-capable CRUD of MPJBaseMapper and adds three custom read queries.
 */
package gz.lp.mall.store.mapper;

import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.store.entity.Store;
import gz.lp.mall.store.param.StoreNameParam;
import gz.lp.system.api.domain.vo.InventoryCategoryVo;
import gz.lp.system.api.domain.vo.StoreVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface StoreMapper extends MPJBaseMapper<Store> {
    /**
     * Returns a name-and-id projection instead of full Store rows.
     */
    List<StoreNameParam> getStoreNameAndId();

    /***
     * 根据商店id查询商品信息
     */
    List<InventoryCategoryVo> getGoods(Integer storeId);

    /**
     * 显示门店信息
     */
    List<StoreVo> queryStoreInfo(Integer specId);
}

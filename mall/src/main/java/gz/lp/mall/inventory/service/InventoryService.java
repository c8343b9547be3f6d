/*
 * Declares inventory operations on top of MyBatis-Plus IService CRUD. They cover building,
 * editing, soft-deleting and paging stock rows, finding a spec's stock row in a store, listing the
 * stores that carry given specs, and changing stock counts. InventoryServiceImpl implements them,
 * and InventoryController reaches most of them over HTTP.
 */
package gz.lp.mall.inventory.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.inventory.entity.Inventory;
import gz.lp.mall.inventory.vo.EditInventoryInfoVo;
import gz.lp.system.api.domain.dto.ProductSpecStockDto;
import gz.lp.system.api.domain.param.AddInventoryParam;
import gz.lp.system.api.domain.param.DeleteInventoryParam;
import gz.lp.system.api.domain.param.EditInventoryParam;
import gz.lp.mall.inventory.param.QueryInventoryParam;
import gz.lp.system.api.domain.vo.QueryInventoryVo;

import java.util.List;

/**
 * <p>
 * 商品库存 服务类
 * </p>
 *
 */
public interface InventoryService extends IService<Inventory> {


    /**
     * Returns unsaved entities, so the caller must persist them; an empty parameter list yields
     * null.
     */
    List<Inventory> insertInventory(AddInventoryParam addInventoryParam);

    IPage<QueryInventoryVo> queryInventory(QueryInventoryParam queryInventoryParam);

    int editInventory(EditInventoryParam editInventoryParam);

    int deleteInventory(DeleteInventoryParam deleteInventoryParam);

    /**
     * A null productId drops the goods filter; the result is the matching undeleted row with the
     * lowest inventory id, or null when none matches.
     */
    ProductSpecStockDto queryProductSpecStock(Integer specId, Integer storeId, Integer productId);

    /**
     * 通过商品规格查询商家的集合
     *
     * @param specIds
     * @return
     */
    public List<Integer> getStoreListBySpecId(String specIds);

    /**
     * 操作库存，成功返回true、失败返回false
     *
     * @param inventoryId
     * @param num
     * @param type        加add、减sub
     * @return
     */
    public boolean operationStock(Integer inventoryId, Integer num, String type);

    /**
     * 添加商品规格
     *
     * @param list
     * @return
     */
    public R addInventoryInfo(List<Inventory> list);


    /**
     * The date string is handed to the mapper query unchanged.
     */
    List<Inventory> queryIdByStoreId(Integer storeId, String date);

    /**
     * 编辑商品规格信息
     *
     * @param vo
     * @return
     */
    R editInventoryInfo(EditInventoryInfoVo vo);

}

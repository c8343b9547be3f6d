/*
 * Declares the store operations on top of MyBatis-Plus's generic IService for Store: admin listing
 * and maintenance restricted by the logged-in user, a detail lookup, an applet store list, a
 * per-store goods view grouped by category, and a store lookup by SKU id.
 */
package gz.lp.mall.store.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.store.entity.Store;
import gz.lp.mall.store.param.StoreNameParam;
import gz.lp.system.api.domain.param.AddAndEditStoreParam;
import gz.lp.system.api.domain.param.DeleteStoreParam;
import gz.lp.system.api.domain.param.QueryStoreParam;
import gz.lp.system.api.domain.param.QueryStoreParamForApplet;
import gz.lp.system.api.domain.vo.InventoryGoodsForAppletVo;
import gz.lp.system.api.domain.vo.QueryStoreVO;
import gz.lp.system.api.domain.vo.StoreVo;

import java.util.List;

public interface StoreService extends IService<Store> {
    List<QueryStoreVO> queryStore(QueryStoreParam queryStoreParam);

    int insertStore(AddAndEditStoreParam addAndEditStoreParam);

    int editStore(AddAndEditStoreParam addAndEditStoreParam);

    int deleteStore(DeleteStoreParam deleteStoreParam);

    List<StoreNameParam> queryStoreNameAndId();

    AddAndEditStoreParam queryDetails(String id);

    /**
     * Returns non-deleted stores, sorted nearest first when the parameter carries a position.
     */
    List<Store> queryStoreForApplet(QueryStoreParamForApplet queryStoreParamForApplet);

    InventoryGoodsForAppletVo getGoodsForStore(Integer id);

    List<StoreVo> CheckStoresByProducts(Integer SKUId);

}

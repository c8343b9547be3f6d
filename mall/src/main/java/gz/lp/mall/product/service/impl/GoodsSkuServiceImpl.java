/*
 * Looks up one SKU together with its goods, its live inventory row in the given store, and that
 * store's name, and flattens them into one GoodsInfo. The inner joins mean no row comes back when
 * the goods row is missing or the SKU has no live inventory row in the store. The left join on the
 * store lets storeName be null when the store row is missing. If several live inventory rows exist
 * for the same SKU and store, ordering by inventory id with LIMIT 1 picks the lowest one.
 */
package gz.lp.mall.product.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import gz.lp.mall.inventory.entity.Inventory;
import gz.lp.mall.order.entity.vo.GoodsInfo;
import gz.lp.mall.product.entity.Goods;
import gz.lp.mall.product.entity.GoodsSku;
import gz.lp.mall.product.mapper.GoodsSkuMapper;
import gz.lp.mall.product.service.GoodsSkuService;
import gz.lp.mall.store.entity.Store;

import org.springframework.stereotype.Service;

/**
 * 商品规格 服务实现类
 */
@Service
public class GoodsSkuServiceImpl extends ServiceImpl<GoodsSkuMapper, GoodsSku> implements GoodsSkuService {

    @Override
    public GoodsInfo getGoodsInfo(Integer skuId, Integer storeId) {
        // Each selectAs copies a column onto the GoodsInfo property of that alias; note that
        // GoodsInfo.id receives the inventory id, while the SKU id goes to skuId. Goods isDelete
        // and status are only selected, not filtered, so callers see them and must check them.
        MPJLambdaWrapper<GoodsSku> wrapper = new MPJLambdaWrapper<GoodsSku>(GoodsSku.class)
                .selectAs(GoodsSku::getId, GoodsInfo::getSkuId)
                .selectAs(GoodsSku::getSkuValueArr, GoodsInfo::getSpecValue)
                .selectAs(GoodsSku::getPrice, GoodsInfo::getPrice)
                .selectAs(GoodsSku::getImage, GoodsInfo::getImageUrl)
                .selectAs(Goods::getId, GoodsInfo::getGoodsId)
                .selectAs(Goods::getName, GoodsInfo::getGoodsName)
                .selectAs(Goods::getVipRatio, GoodsInfo::getVipRatio)
                .selectAs(Goods::getPeriodicityDay, GoodsInfo::getPeriodicityDay)
                .selectAs(Goods::getScaleRatio, GoodsInfo::getScaleRatio)
                .selectAs(Goods::getIntegralRatio, GoodsInfo::getIntegralRatio)
                .selectAs(Goods::getIsDelete, GoodsInfo::getIsDelete)
                .selectAs(Goods::getStatus, GoodsInfo::getStatus)
                .selectAs(Goods::getPushType, GoodsInfo::getPushType)
                .selectAs(Inventory::getInventoryId, GoodsInfo::getId)
                .selectAs(Inventory::getStock, GoodsInfo::getStock)
                .selectAs(Inventory::getStoreId, GoodsInfo::getStoreId)
                .selectAs(Store::getStoreName, GoodsInfo::getStoreName)
                .innerJoin(Goods.class, Goods::getId, GoodsSku::getGoodsId)
                .innerJoin(Inventory.class, Inventory::getSpecId, GoodsSku::getId)
                .leftJoin(Store.class, Store::getStoreId, Inventory::getStoreId)
                .eq(GoodsSku::getId, skuId)
                .eq(Inventory::getStoreId, storeId)
                .eq(Inventory::getIsDel, 0)
                .orderByAsc(Inventory::getInventoryId)
                .last("LIMIT 1");
        // The LIMIT 1 above keeps this single-row mapping from ever meeting more than one row.
        return baseMapper.selectJoinOne(GoodsInfo.class, wrapper);
    }
}

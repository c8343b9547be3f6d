package gz.lp.mall.product.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.order.entity.vo.GoodsInfo;
import gz.lp.mall.product.entity.GoodsSku;

/**
 * 商品规格 服务类
 */
public interface GoodsSkuService extends IService<GoodsSku> {

    /**
     * The SKU with its goods, the store's inventory row of it and the store's name; null when the
     * SKU does not exist or the store holds no (undeleted) inventory of it.
     */
    GoodsInfo getGoodsInfo(Integer skuId, Integer storeId);
}

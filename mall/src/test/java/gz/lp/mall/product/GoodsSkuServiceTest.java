/*
 * Checks that getGoodsInfo, given a SKU id and a store id, joins that pair's inventory row with
 * its SKU, goods and store rows into one GoodsInfo, and gives null when the store has no inventory
 * of the SKU.
 */
package gz.lp.mall.product;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.order.entity.vo.GoodsInfo;
import gz.lp.mall.product.service.GoodsSkuService;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** GoodsSkuService.getGoodsInfo, which orders price and stock with. */
class GoodsSkuServiceTest extends MallTestSupport {

    @Autowired
    GoodsSkuService goodsSkuService;

    @Test
    void getGoodsInfoJoinsSkuGoodsInventoryAndStore() {
        // A random eight-character suffix keeps the names unique, so rows left by earlier runs in
        // the same database cannot match.
        String tag = "sku-" + UUID.randomUUID().toString().substring(0, 8);
        int goods = GoodsRows.goods(jdbc, tag, 0, 90, 0);
        int sku = GoodsRows.sku(jdbc, goods, "15.00");
        int store = GoodsRows.store(jdbc, tag, 1, null);
        int inventory = GoodsRows.inventory(jdbc, store, sku, 7);
        GoodsInfo info = goodsSkuService.getGoodsInfo(sku, store);
        // Goods name and store name both equal tag because both rows were made with it. The id is
        // the inventory row's id, not the SKU's.
        assertEquals(List.of(inventory, sku, goods, tag, 7, tag, "red", 90), List.of(info.getId(), info.getSkuId(), info.getGoodsId(),
                info.getGoodsName(), info.getStock(), info.getStoreName(), info.getSpecValue(), info.getVipRatio()));
        // compareTo rather than equals, since BigDecimal.equals also compares scale and the stored
        // "15.00" would not equal "15".
        assertEquals(0, info.getPrice().compareTo(new java.math.BigDecimal("15")));
        // The id after the new store has no inventory row for this freshly made SKU, so the join
        // finds nothing.
        assertNull(goodsSkuService.getGoodsInfo(sku, store + 1));
    }
}

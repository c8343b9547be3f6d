package gz.lp.mall.order;

import java.math.BigDecimal;

import org.springframework.jdbc.core.JdbcTemplate;

import static gz.lp.mall.MallTestSupport.insert;

/** Rows that no endpoint creates: goods with a SKU stocked in a store, and claimed coupons. */
public final class ShopRows {

    private ShopRows() {
    }

    /** Goods on sale with SKU "1,2" (红,L) at the price, stocked in a new store; answers {goodsId, skuId, storeId, inventoryId}. */
    public static int[] goods(JdbcTemplate jdbc, String name, String price, int stock, int periodicityDay, int integralRatio) {
        int goods = insert(jdbc, "insert into la_goods (name, image, status, periodicity_day, integral_ratio) values (?, 'g.png', 1, ?, ?)",
                name, periodicityDay, integralRatio);
        int sku = insert(jdbc, "insert into la_goods_sku (goods_id, sku_value_ids, sku_value_arr, price) values (?, '1,2', '红,L', ?)",
                goods, new BigDecimal(price));
        int store = insert(jdbc, "insert into store (store_name) values (?)", "店" + name);
        int inventory = insert(jdbc, "insert into inventory (store_id, spec_id, stock) values (?, ?, ?)", store, sku, stock);
        return new int[]{goods, sku, store, inventory};
    }

    /** A coupon valid now (type 1 takes faceValue off, 2 charges discount percent), claimed unused by the member; answers the claim id. */
    public static int coupon(JdbcTemplate jdbc, int memberId, int type, String faceValue, int discount) {
        int coupon = insert(jdbc, "insert into coupon (coupon_name, coupon_type, face_value, discount, usage_scope, start_time, end_time)"
                + " values ('券', ?, ?, ?, 1, now() - interval 1 day, now() + interval 1 day)", type, new BigDecimal(faceValue), discount);
        return insert(jdbc, "insert into coupon_usage (coupon_id, user_id, pick_up_time) values (?, ?, now())", coupon, memberId);
    }
}

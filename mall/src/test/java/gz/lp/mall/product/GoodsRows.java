/*
 * Static helpers that seed goods, SKUs, categories, stores and inventory with plain SQL for the
 * product tests, each returning the new row's id from MallTestSupport.insert. The ids chain
 * together: a goods id feeds sku, and a store id and a SKU id feed inventory.
 */
package gz.lp.mall.product;

import org.springframework.jdbc.core.JdbcTemplate;

import static gz.lp.mall.MallTestSupport.insert;

/** Rows of goods, SKUs, categories, stores and inventory put in with SQL (goods have no endpoint). */
public final class GoodsRows {
    /**
     * Static helpers only; never instantiated.
     */
    private GoodsRows() {
    }

    /**
     * Inserts a category with the parent id, level and sort given; pid 0 is used for top-level
     * rows, and the level is not checked against the parent's.
     */
    public static int category(JdbcTemplate jdbc, String name, int pid, int level, int sort) {
        return insert(jdbc, "insert into la_goods_category(pid, level, name, sort, create_time) values (?, ?, ?, ?, now())",
                pid, level, name, sort);
    }

    /** Goods on sale, filed under the category (when categoryId > 0). */
    public static int goods(JdbcTemplate jdbc, String name, int categoryId, int vipRatio, int integralRatio) {
        // Every goods row gets status 1, so it is on sale, and the same image name.
        int id = insert(jdbc, "insert into la_goods(name, image, status, vip_ratio, integral_ratio) values (?, 'g.png', 1, ?, ?)",
                name, vipRatio, integralRatio);
        // Only a positive categoryId adds an index row, so 0 leaves the goods outside every
        // category.
        if (categoryId > 0) {
            insert(jdbc, "insert into la_goods_category_index(goods_id, category_id) values (?, ?)", id, categoryId);
        }
        return id;
    }

    public static int sku(JdbcTemplate jdbc, int goodsId, String price) {
        // Every SKU has the fixed spec value red; the price string is bound as the parameter.
        return insert(jdbc, "insert into la_goods_sku(goods_id, sku_value_arr, price) values (?, 'red', ?)", goodsId, price);
    }

    public static int store(JdbcTemplate jdbc, String name, int manager, String longitudeLatitude) {
        return insert(jdbc, "insert into store(store_name, store_manager, longitude_latitude, created_at) values (?, ?, ?, now())",
                name, manager, longitudeLatitude);
    }

    public static int inventory(JdbcTemplate jdbc, int storeId, int skuId, int stock) {
        // spec_id holds the SKU id, so the stock is per SKU in one store.
        return insert(jdbc, "insert into inventory(store_id, spec_id, stock, created_at) values (?, ?, ?, now())", storeId, skuId, stock);
    }
}

/*
 * Drives the /store endpoints over HTTP through MallTestSupport's post and call. Tests first set
 * up rows with GoodsRows and jdbc, then check the JSON reply's code, msg and data, or read the
 * store table back. Staff user 1 is expected to see and change every store. Users 2 and 3 may only
 * touch stores whose manager is their own id. Applet and stock endpoints are called through inner,
 * and member-specific ones with a member token as well.
 */
package gz.lp.mall.store;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.product.GoodsRows;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static gz.lp.mall.product.GoodsRows.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /store: stores for the back office and the applet. */
class StoreControllerTest extends MallTestSupport {

    /**
     * An instance field. JUnit's default lifecycle makes a new instance per test method, so each
     * test gets its own tag.
     */
    private final String tag = "st-" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Keeps the response's order so the assertions can check ordering too.
     */
    private static List<String> names(JSONArray a, String key) {
        return a.stream().map(o -> ((JSONObject) o).getString(key)).toList();
    }

    /**
     * POSTs with the header from-source: inner, the marker of an internal call between services.
     */
    private JSONObject inner(String url, Object body, String token) throws Exception {
        return call("POST", url, body, token, "from-source", "inner");
    }

    @Test
    void queryStoreShowsAdminAllAndAClerkOnlyTheStoresTheyManage() throws Exception {
        store(jdbc, tag + "-mine", 2, null);
        store(jdbc, tag + "-other", 3, null);
        JSONObject byName = JSONObject.of("storeName", tag);
        // Both stores match the name filter. User 1 gets both, mine (made first) then other; user
        // 2 gets only the store created with manager 2.
        assertEquals(List.of(tag + "-mine", tag + "-other"), names(post("/store/queryStore", byName, staffToken(1)).getJSONArray("data"), "storeName"));
        assertEquals(List.of(tag + "-mine"), names(post("/store/queryStore", byName, staffToken(2)).getJSONArray("data"), "storeName"));
    }

    @Test
    void getStoreNameListNamesTheStoresNotDeleted() throws Exception {
        int kept = store(jdbc, tag, 1, null);
        int gone = store(jdbc, tag + "-gone", 1, null);
        // Soft delete: the row stays but is_del = 1, so the name list must skip it.
        jdbc.update("update store set is_del = 1 where store_id = ?", gone);
        Map<Integer, String> byId = post("/store/getStoreNameList", null, staffToken(1)).getJSONArray("data").stream()
                .map(o -> (JSONObject) o).collect(Collectors.toMap(j -> j.getInteger("storeId"), j -> j.getString("storeName")));
        assertEquals(tag, byId.get(kept));
        assertFalse(byId.containsKey(gone));
    }

    @Test
    void addStoreWritesTheStore() throws Exception {
        post("/store/addStore", JSONObject.of("storeName", tag, "storeAddress", "addr", "storeManager", 2, "longitudeLatitude", "23.1,113.2"), staffToken(1));
        // The three columns are joined with '|' so one query checks them all. The number 2 sent as
        // storeManager comes back as "2" inside the text.
        assertEquals("addr|2|23.1,113.2", jdbc.queryForObject(
                "select concat(store_address, '|', store_manager, '|', longitude_latitude) from store where store_name = ? and is_del = 0", String.class, tag));
    }

    @Test
    void deleteStoreMarksItDeleted() throws Exception {
        int id = store(jdbc, tag, 1, null);
        post("/store/deleteStore", JSONObject.of("storeId", id), staffToken(1));
        // Deleting keeps the row and only sets is_del to 1.
        assertEquals(1, jdbc.queryForObject("select is_del from store where store_id = ?", Integer.class, id));
    }

    @Test
    void queryDetailsAnswersTheStore() throws Exception {
        int id = store(jdbc, tag, 2, "23.1,113.2");
        // The id is sent as a string, and storeManager is read back as the text "2".
        JSONObject data = post("/store/queryDetails", JSONObject.of("id", String.valueOf(id)), staffToken(1)).getJSONObject("data");
        assertEquals(List.of(tag, "2", "23.1,113.2"), List.of(data.getString("storeName"), data.getString("storeManager"), data.getString("longitudeLatitude")));
    }

    @Test
    void updateStoreChangesOnlyTheFieldsSent() throws Exception {
        int id = store(jdbc, tag, 2, "23.1,113.2");
        // Manager 2 edits its own store and sends only the name.
        post("/store/updateStore", JSONObject.of("storeId", id, "storeName", tag + "-new"), staffToken(2));
        // longitude_latitude was not sent, so it must keep its old value next to the new name.
        assertEquals(tag + "-new|23.1,113.2", jdbc.queryForObject(
                "select concat(store_name, '|', longitude_latitude) from store where store_id = ?", String.class, id));
    }

    @Test
    void aClerkCannotEditOrDeleteAStoreTheyDoNotManage() throws Exception {
        int id = store(jdbc, tag, 2, null);
        String clerk = staffToken(3);
        // User 3 does not manage this store, so both update and delete must answer the
        // no-such-store-or-no-right message.
        assertEquals("门店不存在或无权操作", post("/store/updateStore", JSONObject.of("storeId", id, "storeName", "x"), clerk).getString("msg"));
        assertEquals("门店不存在或无权操作", post("/store/deleteStore", JSONObject.of("storeId", id), clerk).getString("msg"));
        // Name and is_del are unchanged, so neither refused call wrote anything.
        assertEquals(tag + "|0", jdbc.queryForObject("select concat(store_name, '|', is_del) from store where store_id = ?", String.class, id));
    }

    @Test
    void queryStoreForAppletPutsTheNearestFirst() throws Exception {
        // Offsets from the query point 23.00,113.00 are 0.50 on both axes here, 0.10 for mid and
        // 0.01 for near. The expected order near, mid, far follows these distances, and the store
        // without a position comes last.
        store(jdbc, tag + "-far", 1, "23.50,113.50");
        store(jdbc, tag + "-none", 1, null);
        store(jdbc, tag + "-near", 1, "23.01,113.01");
        store(jdbc, tag + "-mid", 1, "23.10,113.10");
        JSONArray stores = inner("/store/queryStoreForApplet", JSONObject.of("longitudeLatitude", "23.00,113.00"), null).getJSONArray("data");
        // Other stores in the shared database also come back, so only this test's names are
        // compared.
        List<String> mine = names(stores, "storeName").stream().filter(n -> n != null && n.startsWith(tag)).toList();
        assertEquals(List.of(tag + "-near", tag + "-mid", tag + "-far", tag + "-none"), mine);
    }

    @Test
    void queryStoreForAppletWithoutPositionAnswersAllStoresAndRefusesAMalformedOne() throws Exception {
        store(jdbc, tag, 1, null);
        // An empty position must answer every store not deleted, so the count is compared with the
        // table's is_del = 0 count at that moment.
        JSONArray all = inner("/store/queryStoreForApplet", JSONObject.of("longitudeLatitude", ""), null).getJSONArray("data");
        assertEquals(jdbc.queryForObject("select count(*) from store where is_del = 0", Integer.class), all.size());
        assertTrue(names(all, "storeName").contains(tag));
        // One number without a comma is not a latitude/longitude pair and must be refused with the
        // format-error message.
        assertEquals("经纬度格式错误", inner("/store/queryStoreForApplet", JSONObject.of("longitudeLatitude", "23.00"), null).getString("msg"));
    }

    @Test
    void queryStoreGoodsForAppletGroupsGoodsByCategoryWithPointAndVipPrices() throws Exception {
        // A goods category with code 'code123' must already exist in the database. The goods put
        // in it are expected to come back with a cash-plus-points price.
        int pointCategory = jdbc.queryForObject("select id from la_goods_category where code = 'code123'", Integer.class);
        int category = GoodsRows.category(jdbc, tag, 0, 1, 0);
        int store = store(jdbc, tag, 1, null);
        int plain = GoodsRows.goods(jdbc, tag + "-plain", category, 80, 0);
        int pointGoods = GoodsRows.goods(jdbc, tag + "-point", pointCategory, 0, 30);
        GoodsRows.inventory(jdbc, store, GoodsRows.sku(jdbc, plain, "50.00"), 3);
        GoodsRows.inventory(jdbc, store, GoodsRows.sku(jdbc, plain, "40.00"), 4);
        GoodsRows.inventory(jdbc, store, GoodsRows.sku(jdbc, pointGoods, "100.00"), 5);
        // A member just made from tag is not VIP, and the call must still succeed with code 200.
        JSONObject first = inner("/store/queryStoreGoodsForApplet", JSONObject.of("id", store), memberToken(tag));
        assertEquals(200, first.getIntValue("code"), "a member just registered is not VIP: " + first.getString("msg"));
        // Turning the member into a VIP makes the second call below return VIP prices.
        jdbc.update("update member set is_vip = 1 where id = ?", memberId(tag));

        JSONObject data = inner("/store/queryStoreGoodsForApplet", JSONObject.of("id", store), memberToken(tag)).getJSONObject("data");
        assertEquals(tag, data.getJSONObject("store").getString("storeName"));
        Map<Integer, JSONObject> nodes = data.getJSONArray("categoryNode").stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(n -> n.getInteger("categoryId"), Function.identity()));
        // The store stocks goods of just these two categories, so exactly two nodes.
        assertEquals(2, nodes.size());
        JSONObject plainVo = nodes.get(category).getJSONArray("goodsList").getJSONObject(0);
        assertEquals(tag, nodes.get(category).getString("categoryName"));
        // The plain goods has two SKUs in this store with stock 3 and 4, so its stock is their
        // sum, 7.
        assertEquals(List.of(plain, 7), List.of(plainVo.getInteger("goodsId"), plainVo.getInteger("stock")));
        // The lower SKU price 40.00 at the ratio 80 passed for this goods gives 40.00 × 80 / 100 =
        // 32.00.
        assertEquals(0, new BigDecimal("32.00").compareTo(plainVo.getBigDecimal("minPrice")), "40.00 x 80 / 100");
        JSONObject pointPrice = nodes.get(pointCategory).getJSONArray("goodsList").getJSONObject(0).getJSONObject("priceWithPointsVo");
        // For the single 100.00 SKU of the points goods, the reply must split into 70.00 cash and
        // 300 points.
        assertEquals(0, new BigDecimal("70.00").compareTo(pointPrice.getBigDecimal("cash")));
        assertEquals(300, pointPrice.getIntValue("points"));
    }

    @Test
    void checkStoresByProductsAnswersTheStoresStockingTheSku() throws Exception {
        int sku = GoodsRows.sku(jdbc, GoodsRows.goods(jdbc, tag, 0, 0, 0), "9.90");
        int stocked = store(jdbc, tag + "-a", 1, null);
        int removed = store(jdbc, tag + "-b", 1, null);
        GoodsRows.inventory(jdbc, stocked, sku, 2);
        // The inventory row of store b is soft-deleted, so only store a still counts as stocking
        // the SKU.
        jdbc.update("update inventory set is_del = 1 where inventory_id = ?", GoodsRows.inventory(jdbc, removed, sku, 2));
        JSONArray stores = inner("/store/checkStoresByProducts", JSONObject.of("id", sku), null).getJSONArray("data");
        assertEquals(List.of(tag + "-a"), names(stores, "storeName"));
    }
}

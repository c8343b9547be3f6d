/*
 * Drives the /inventory endpoints as staff 1 against a fresh store and SKU that GoodsRows builds
 * before each test. Most tests read the inventory row back afterward, often as one
 * "stock|safety_stock|status|is_del" string, so a single assert covers four columns at once.
 */
package gz.lp.mall.inventory;

import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.product.GoodsRows;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static gz.lp.mall.product.GoodsRows.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** /inventory: a store's stock of each SKU. */
class InventoryControllerTest extends MallTestSupport {

    /**
     * Instance field: JUnit 5 makes a new instance per test method by default, so each test gets
     * its own tag and its own store.
     */
    private final String tag = "inv-" + UUID.randomUUID().toString().substring(0, 8);
    private int store;
    private int sku;
    private String admin;

    /**
     * Runs before each test, so store, sku and admin are always set when a test starts.
     */
    @BeforeEach
    void rows() {
        store = GoodsRows.store(jdbc, tag, 1, null);
        sku = GoodsRows.sku(jdbc, GoodsRows.goods(jdbc, tag, 0, 0, 0), "12.50");
        admin = staffToken(1);
    }

    /**
     * For example, "4|0|1|1" reads stock 4, safety stock 0, status 1, deleted.
     */
    private String row(int inventoryId) {
        return jdbc.queryForObject("select concat(stock, '|', safety_stock, '|', status, '|', is_del) from inventory where inventory_id = ?",
                String.class, inventoryId);
    }

    /**
     * Stocks one spec in the store with stock 5 and safety stock 1.
     */
    private JSONObject add(int storeId, int specId) throws Exception {
        return post("/inventory/addInventory", JSONObject.of("storeId", storeId,
                "inventoryParams", List.of(JSONObject.of("specId", specId, "stock", 5, "safetyStock", 1))), admin);
    }

    @Test
    void addInventoryStocksTheSpecInTheStore() throws Exception {
        assertEquals(true, add(store, sku).getBoolean("data"));
        assertEquals("5|1", jdbc.queryForObject("select concat(stock, '|', safety_stock) from inventory where store_id = ? and spec_id = ? and is_del = 0",
                String.class, store, sku));
    }

    @Test
    void addInventoryRefusesASpecAlreadyInThatStoreOnly() throws Exception {
        // The same spec stocked in another store must not block the add; only a second add to this
        // store is refused, leaving one row.
        int otherStore = GoodsRows.store(jdbc, tag + "-2", 1, null);
        inventory(jdbc, otherStore, sku, 1);
        assertEquals(200, add(store, sku).getIntValue("code"));
        assertEquals("当前选择的规格已存在！", add(store, sku).getString("msg"));
        assertEquals(1, jdbc.queryForObject("select count(*) from inventory where store_id = ? and spec_id = ?", Integer.class, store, sku));
    }

    @Test
    void deleteInventoryMarksTheRowDeleted() throws Exception {
        int id = inventory(jdbc, store, sku, 4);
        // Delete keeps the row and only turns is_del to 1; stock 4 is untouched.
        post("/inventory/deleteInventory", JSONObject.of("inventoryId", id), admin);
        assertEquals("4|0|1|1", row(id));
    }

    @Test
    void editInventoryWritesTheFieldsSent() throws Exception {
        int id = inventory(jdbc, store, sku, 4);
        // Only stock and status are sent; safety stock stays at 0 and the row is not deleted,
        // giving "9|0|0|0".
        post("/inventory/editInventory", JSONObject.of("inventoryId", id, "stock", 9, "status", 0), admin);
        assertEquals("9|0|0|0", row(id));
    }

    @Test
    void queryInventoryAnswersAPageOfTheStoresRows() throws Exception {
        inventory(jdbc, store, sku, 1);
        // Made second, so it is the newest row; with pageSize 1 the page must hold only it while
        // total still reports 2, joined with store name, goods name and spec value.
        int newest = inventory(jdbc, store, GoodsRows.sku(jdbc, GoodsRows.goods(jdbc, tag + "-b", 0, 0, 0), "3.00"), 2);
        JSONObject page = post("/inventory/queryInventory", JSONObject.of("storeId", store, "pageNo", 1, "pageSize", 1), admin)
                .getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        JSONObject first = page.getJSONArray("records").getJSONObject(0);
        assertEquals(List.of(newest, tag, tag + "-b", "red", 2), List.of(first.getInteger("inventoryId"), first.getString("storeName"),
                first.getString("goodsName"), first.getString("specValue"), first.getInteger("stock")));
    }

    @Test
    void addInventoryInfoSavesEveryItem() throws Exception {
        // A second spec on another goods; the two items add 3 + 4 = 7 stock, and created_at must
        // be filled on the rows the endpoint writes.
        int sku2 = GoodsRows.sku(jdbc, GoodsRows.goods(jdbc, tag, 0, 0, 0), "1.00");
        JSONObject r = post("/inventory/addInventoryInfo", List.of(JSONObject.of("storeId", store, "specId", sku, "stock", 3),
                JSONObject.of("storeId", store, "specId", sku2, "stock", 4)), admin);
        assertEquals("添加成功", r.getString("data"));
        assertEquals(7, jdbc.queryForObject("select sum(stock) from inventory where store_id = ? and created_at is not null", Integer.class, store));
    }

    @Test
    void addInventoryInfoRefusesAFirstItemWithoutSpec() throws Exception {
        // The only item lacks specId; the call is refused and no row is written for the store.
        JSONObject r = post("/inventory/addInventoryInfo", List.of(JSONObject.of("storeId", store, "stock", 3)), admin);
        assertEquals("参数有误，请刷新重试！", r.getString("msg"));
        assertEquals(0, jdbc.queryForObject("select count(*) from inventory where store_id = ?", Integer.class, store));
    }

    @Test
    void editInventoryInfoAddsStockAndSetsSafetyStockAndStatus() throws Exception {
        int id = inventory(jdbc, store, sku, 4);
        // addStock is added to the stock (4 + 11 = 15), while safety stock and status are
        // replaced, giving "15|2|0|0".
        JSONObject r = post("/inventory/editInventoryInfo", JSONObject.of("inventoryId", id, "addStock", 11, "safetyStock", 2, "status", 0), admin);
        assertEquals("编辑成功", r.getString("data"));
        assertEquals("15|2|0|0", row(id));
    }
}

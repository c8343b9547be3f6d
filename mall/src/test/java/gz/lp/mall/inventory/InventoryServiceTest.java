/*
 * Calls InventoryService directly, without HTTP, on a store, goods and SKU made fresh before each
 * test. It covers lookups by spec, store and creation date, and stock changes that may reach zero
 * but not go below it.
 */
package gz.lp.mall.inventory;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.inventory.entity.Inventory;
import gz.lp.mall.inventory.service.InventoryService;
import gz.lp.mall.product.GoodsRows;
import gz.lp.system.api.domain.dto.ProductSpecStockDto;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static gz.lp.mall.product.GoodsRows.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** InventoryService's public calls used by orders and other services. */
class InventoryServiceTest extends MallTestSupport {

    /**
     * Spring injects the service bean into this test.
     */
    @Autowired
    InventoryService inventoryService;

    private final String tag = "invs-" + UUID.randomUUID().toString().substring(0, 8);
    private int store;
    private int goods;
    private int sku;

    @BeforeEach
    void rows() {
        store = GoodsRows.store(jdbc, tag, 1, null);
        goods = GoodsRows.goods(jdbc, tag, 0, 0, 0);
        sku = GoodsRows.sku(jdbc, goods, "8.00");
    }

    /**
     * Reads the stored stock straight from the table, so asserts see what the service wrote, not
     * what it answered.
     */
    private int stock(int inventoryId) {
        return jdbc.queryForObject("select stock from inventory where inventory_id = ?", Integer.class, inventoryId);
    }

    @Test
    void queryProductSpecStockAnswersTheSpecsStockAtTheStore() {
        int id = inventory(jdbc, store, sku, 6);
        // Spec, store and goods must all match; with goods + 1 the lookup answers null rather than
        // failing.
        ProductSpecStockDto dto = inventoryService.queryProductSpecStock(sku, store, goods);
        assertEquals(List.of(id, goods, sku, store, 6), List.of(dto.getInventoryId(), dto.getProductId(), dto.getSpecId(), dto.getStoreId(), dto.getStock()));
        assertNull(inventoryService.queryProductSpecStock(sku, store, goods + 1));
    }

    @Test
    void getStoreListBySpecIdAnswersTheStoresOfEverySpec() {
        int store2 = GoodsRows.store(jdbc, tag + "-2", 1, null);
        int sku2 = GoodsRows.sku(jdbc, goods, "9.00");
        inventory(jdbc, store, sku, 1);
        inventory(jdbc, store2, sku2, 1);
        // Spec ids go in as one comma-joined string, such as "5,6"; the answer is sorted because
        // its order is not asserted.
        assertEquals(List.of(store, store2), inventoryService.getStoreListBySpecId(sku + "," + sku2).stream().sorted().toList());
    }

    @Test
    void queryIdByStoreIdAnswersTheStoresRowsCreatedByTheDate() {
        int id = inventory(jdbc, store, sku, 1);
        // A second row for the same spec is soft-deleted, so the query must return only the first.
        jdbc.update("update inventory set is_del = 1 where inventory_id = ?", inventory(jdbc, store, sku, 1));
        List<Inventory> rows = inventoryService.queryIdByStoreId(store, LocalDate.now().toString());
        assertEquals(List.of(id), rows.stream().map(Inventory::getInventoryId).toList());
        // The rows were made today, so yesterday's date finds none.
        assertTrue(inventoryService.queryIdByStoreId(store, LocalDate.now().minusDays(1).toString()).isEmpty());
    }

    @Test
    void operationStockAddsAndSubtracts() {
        int id = inventory(jdbc, store, sku, 5);
        // 5 + 3 = 8, then 8 − 8 = 0; reaching exactly zero is allowed.
        assertTrue(inventoryService.operationStock(id, 3, "add"));
        assertTrue(inventoryService.operationStock(id, 8, "sub"));
        assertEquals(0, stock(id));
    }

    @Test
    void operationStockRefusesToGoBelowZero() {
        int id = inventory(jdbc, store, sku, 2);
        // 2 − 3 would be −1, so the call answers false and the stock stays 2.
        assertFalse(inventoryService.operationStock(id, 3, "sub"));
        assertEquals(2, stock(id));
    }
}

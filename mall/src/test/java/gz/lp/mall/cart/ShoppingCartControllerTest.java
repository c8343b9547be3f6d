/*
 * Integration tests of the cart endpoints on the shared test set-up. Each test signs in a fresh
 * member and creates fresh goods through ShopRows, so no test sees another's rows. Each test then
 * checks both the JSON answer and the shopping_cart rows read directly with JDBC.
 */
package gz.lp.mall.cart;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.order.ShopRows;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** /shoppingCart/*: the member's cart rows. */
class ShoppingCartControllerTest extends MallTestSupport {

    /**
     * A per-JVM prefix (nanoTime in base 36) plus the counter N makes member codes and goods names
     * unique across runs against the same database.
     */
    private static final String RUN = "sc" + Long.toString(System.nanoTime(), 36);
    private static final AtomicInteger N = new AtomicInteger();

    private String token() throws Exception {
        return memberToken(RUN + N.incrementAndGet());
    }

    /**
     * As used here, the array holds the goods id at [0], its spec id at [1] and its store id at
     * [2]. Spec values "1,2" resolve to that spec, while "9,9" resolves to none.
     */
    private int[] goods(String name) {
        return ShopRows.goods(jdbc, RUN + N.incrementAndGet() + name, "12.50", 5, 0, 0);
    }

    private JSONObject add(String token, int[] g, String skuValues, int quantity) throws Exception {
        return post("/shoppingCart/add", JSONObject.of("productId", g[0], "skuValues", skuValues, "quantity", quantity, "storeId", g[2]), token);
    }

    /**
     * No is_del filter, so soft-deleted rows still show; ordering by id makes index 0 the first
     * row added.
     */
    private List<Map<String, Object>> rows(int[] g) {
        return jdbc.queryForList("select id, spec_id, quantity, is_del from shopping_cart where product_id = ? order by id", g[0]);
    }

    @Test
    void listShowsTheLiveRowsWithTheirGoodsFilteredByKeyword() throws Exception {
        String t = token();
        int[] apple = goods("苹果");
        add(t, apple, "1,2", 2);
        add(t, goods("香蕉"), "1,2", 1);
        // Without a keyword both goods count; the keyword then keeps only the apple row.
        assertEquals(2, post("/shoppingCart/list", JSONObject.of(), t).getJSONObject("data").getIntValue("total"));
        JSONArray records = post("/shoppingCart/list", JSONObject.of("keyWord", "苹果"), t).getJSONObject("data").getJSONArray("records");
        assertEquals(1, records.size());
        JSONObject r = records.getJSONObject(0);
        String name = jdbc.queryForObject("select name from la_goods where id = ?", String.class, apple[0]);
        // The expected image, price, spec text and store name come from what ShopRows stored for
        // the goods.
        assertEquals(List.of(name, "g.png", "12.50", apple[1], "红,L", 2, "店" + name),
                List.of(r.getString("productName"), r.getString("image"), r.getBigDecimal("price").toPlainString(),
                        r.getIntValue("specId"), r.getString("specValue"), r.getIntValue("quantity"), r.getString("storeName")));
    }

    @Test
    void addOfTheSameSpecAddsToTheQuantity() throws Exception {
        String t = token();
        int[] g = goods("a");
        add(t, g, "1,2", 2);
        assertEquals("添加成功", add(t, g, "1,2", 3).getString("data"));
        // The second add with the same spec must raise the existing row from 2 to 5 rather than
        // insert a second row.
        assertEquals(List.of(Map.of("id", rows(g).get(0).get("id"), "spec_id", g[1], "quantity", 5, "is_del", 0)), rows(g));
    }

    @Test
    void addOfAnUnknownSpecIsRefused() throws Exception {
        JSONObject r = add(token(), goods("b"), "9,9", 1);
        assertEquals("商品规格不存在", r.getString("msg"));
    }

    @Test
    void updateReplacesTheQuantity() throws Exception {
        String t = token();
        int[] g = goods("c");
        add(t, g, "1,2", 2);
        Object id = rows(g).get(0).get("id");
        assertEquals("更新成功", post("/shoppingCart/update", JSONObject.of("cartId", id, "skuValues", "1,2", "quantity", 7), t).getString("data"));
        assertEquals(7, rows(g).get(0).get("quantity"));
    }

    @Test
    void updateToASpecAlreadyInTheCartMergesIntoThatRow() throws Exception {
        String t = token();
        int[] g = goods("d");
        // Adds a second SKU "1,3" to the same goods so that the cart can hold two rows for it.
        int other = insert(jdbc, "insert into la_goods_sku (goods_id, sku_value_ids, price) values (?, '1,3', 9)", g[0]);
        add(t, g, "1,2", 2);
        add(t, g, "1,3", 3);
        // Switching the first row (quantity 2) to spec "1,3" must merge it into the row that
        // already holds "1,3": 3 + 4 = 7.
        post("/shoppingCart/update", JSONObject.of("cartId", rows(g).get(0).get("id"), "skuValues", "1,3", "quantity", 4), t);
        List<Map<String, Object>> rows = rows(g);
        // rows() includes deleted rows, so a size of 1 means the merged-away row is gone from the
        // table, not just flagged.
        assertEquals(1, rows.size());
        assertEquals(List.of(other, 7), List.of(rows.get(0).get("spec_id"), rows.get(0).get("quantity")));
    }

    @Test
    void deleteMarksTheRowsDeleted() throws Exception {
        String t = token();
        int[] g = goods("e");
        add(t, g, "1,2", 1);
        assertEquals("删除成功", post("/shoppingCart/delete", JSONObject.of("ids", List.of(rows(g).get(0).get("id"))), t).getString("data"));
        // Delete is soft: the row stays with is_del set to 1, and the list no longer counts it.
        assertEquals(1, rows(g).get(0).get("is_del"));
        assertEquals(0, post("/shoppingCart/list", JSONObject.of(), t).getJSONObject("data").getIntValue("total"));
    }

    @Test
    void clearRemovesAllTheMembersRows() throws Exception {
        String t = token();
        int[] a = goods("f");
        int[] b = goods("g");
        add(t, a, "1,2", 1);
        add(t, b, "1,2", 1);
        // Clear takes no body and works from the token alone.
        assertEquals("清空成功", post("/shoppingCart/clear", null, t).getString("data"));
        // Zero rows even without an is_del filter means clear removes the rows from the table.
        assertEquals(0, rows(a).size() + rows(b).size());
    }
}

/*
 * Drives the goods category endpoints over HTTP: the nested tree, detail, add, edit, delete, show
 * switching, and the two queries for inner callers. Categories are seeded with GoodsRows.category
 * under a random tag, and results are found by name in the returned tree because the table is
 * shared with other runs. Edits and deletes are checked by reading la_goods_category directly. The
 * inner queries send no token but a from-source header of inner.
 */
package gz.lp.mall.product;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static gz.lp.mall.product.GoodsRows.category;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** /goods/goodsCategory: the category tree and its edits. */
class GoodsCategoryControllerTest extends MallTestSupport {

    /**
     * Random tag for category names, so trees from other tests and runs can be told apart.
     */
    private final String tag = "gc-" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Searches only the given level of the tree, not the children; null when no node has that
     * name.
     */
    private JSONObject node(JSONArray tree, String name) {
        return tree.stream().map(o -> (JSONObject) o).filter(n -> name.equals(n.getString("name"))).findFirst().orElse(null);
    }

    /**
     * Names of a node's direct children in the order the endpoint returned them.
     */
    private List<String> childNames(JSONObject node) {
        return node.getJSONArray("children").stream().map(o -> ((JSONObject) o).getString("name")).toList();
    }

    private int show(int id) {
        return jdbc.queryForObject("select is_show from la_goods_category where id = ?", Integer.class, id);
    }

    @Test
    void listNestsChildrenUnderTheirParentInSortOrder() throws Exception {
        // Child b is inserted before a but with a higher sort, so the order checked below comes
        // from sort, not insertion.
        int root = category(jdbc, tag, 0, 1, 0);
        int b = category(jdbc, tag + "-b", root, 2, 2);
        category(jdbc, tag + "-a", root, 2, 1);
        category(jdbc, tag + "-b1", b, 3, 0);
        JSONObject r = call("GET", "/goods/goodsCategory/list", null, staffToken(1));
        JSONObject rootNode = node(r.getJSONArray("data"), tag);
        assertEquals(List.of(tag + "-a", tag + "-b"), childNames(rootNode));
        assertEquals(List.of(tag + "-b1"), childNames(node(rootNode.getJSONArray("children"), tag + "-b")));
    }

    @Test
    void detailAnswersTheCategory() throws Exception {
        int id = category(jdbc, tag, 0, 1, 0);
        JSONObject r = call("GET", "/goods/goodsCategory/detail?id=" + id, null, staffToken(1));
        assertEquals(tag, r.getJSONObject("data").getString("name"));
    }

    @Test
    void detailOfIdZeroAnswersTheIdMustMessage() throws Exception {
        // Id 0 is rejected with code 500 and the id-required message.
        JSONObject r = call("GET", "/goods/goodsCategory/detail?id=0", null, staffToken(1));
        assertEquals(500, r.getIntValue("code"));
        assertEquals("id参数必传且需大于0", r.getString("msg"));
    }

    @Test
    void addPutsTheCategoryOneLevelBelowItsParent() throws Exception {
        int root = category(jdbc, tag, 0, 1, 0);
        // No level is sent; the server must derive 2 from the level-1 parent.
        post("/goods/goodsCategory/add", JSONObject.of("pid", root, "name", tag + "-new", "code", tag, "sort", 3), staffToken(1));
        assertEquals(2, jdbc.queryForObject("select level from la_goods_category where pid = ? and name = ? and code = ? and sort = 3",
                Integer.class, root, tag + "-new", tag));
    }

    @Test
    void editHidingACategoryHidesItsDescendants() throws Exception {
        int root = category(jdbc, tag, 0, 1, 0);
        int child = category(jdbc, tag + "-c", root, 2, 0);
        int grandchild = category(jdbc, tag + "-g", child, 3, 0);
        // Hiding the root also sets is_show 0 on the child and grandchild, besides renaming the
        // root.
        post("/goods/goodsCategory/edit", JSONObject.of("id", root, "name", tag + "-renamed", "isShow", 0), staffToken(1));
        assertEquals(tag + "-renamed", jdbc.queryForObject("select name from la_goods_category where id = ?", String.class, root));
        assertEquals(List.of(0, 0, 0), List.of(show(root), show(child), show(grandchild)));
    }

    @Test
    void delMarksTheCategoryDeleted() throws Exception {
        int id = category(jdbc, tag, 0, 1, 0);
        // The delete endpoint takes a list of ids.
        post("/goods/goodsCategory/del", JSONObject.of("id", List.of(id)), staffToken(1));
        assertEquals(1, jdbc.queryForObject("select is_delete from la_goods_category where id = ?", Integer.class, id));
    }

    @Test
    void delRefusesACategoryWithChildrenOrGoods() throws Exception {
        int root = category(jdbc, tag, 0, 1, 0);
        category(jdbc, tag + "-c", root, 2, 0);
        int withGoods = category(jdbc, tag + "-g", 0, 1, 0);
        // Files one goods row under the second category so that it has goods but no children.
        GoodsRows.goods(jdbc, tag, withGoods, 0, 0);
        assertEquals("该分类下存在子分类，不能删除", post("/goods/goodsCategory/del", JSONObject.of("id", List.of(root)), staffToken(1)).getString("msg"));
        assertEquals("该分类下存在商品，不能删除", post("/goods/goodsCategory/del", JSONObject.of("id", List.of(withGoods)), staffToken(1)).getString("msg"));
        // Neither refused category was marked deleted.
        assertEquals(0, jdbc.queryForObject("select count(*) from la_goods_category where id in (?, ?) and is_delete = 1", Integer.class, root, withGoods));
    }

    @Test
    void changeSwitchesTheCategoriesAndTheirDescendants() throws Exception {
        int root = category(jdbc, tag, 0, 1, 0);
        int child = category(jdbc, tag + "-c", root, 2, 0);
        int other = category(jdbc, tag + "-o", 0, 1, 0);
        // Only the root is switched off; its child follows it, and the unrelated top-level
        // category stays shown.
        post("/goods/goodsCategory/change", JSONObject.of("id", List.of(root), "isShow", 0), staffToken(1));
        assertEquals(List.of(0, 0, 1), List.of(show(root), show(child), show(other)));
    }

    @Test
    void queryCategoryAnswersTheTreeToInnerCalls() throws Exception {
        int root = category(jdbc, tag, 0, 1, 0);
        category(jdbc, tag + "-c", root, 2, 0);
        JSONObject r = call("GET", "/goods/goodsCategory/queryCategory", null, null, "from-source", "inner");
        assertEquals(List.of(tag + "-c"), childNames(node(r.getJSONArray("data"), tag)));
    }

    @Test
    void queryThreeCategoryAnswersTheThirdLevelCategoriesUnderTheId() throws Exception {
        int root = category(jdbc, tag, 0, 1, 0);
        int mid = category(jdbc, tag + "-m", root, 2, 0);
        // l2 is inserted first with sort 2, so the l1-before-l2 result below reflects sort order.
        category(jdbc, tag + "-l2", mid, 3, 2);
        category(jdbc, tag + "-l1", mid, 3, 1);
        int elsewhere = category(jdbc, tag + "-x", 0, 1, 0);
        category(jdbc, tag + "-xl", category(jdbc, tag + "-xm", elsewhere, 2, 0), 3, 0);
        JSONArray under = call("POST", "/goods/goodsCategory/queryThreeCategory", JSONObject.of("id", root), null, "from-source", "inner")
                .getJSONArray("data");
        assertEquals(List.of(tag + "-l1", tag + "-l2"), under.stream().map(o -> ((JSONObject) o).getString("name")).toList());
        // With no id the query returns every level-3 category, including those under other roots,
        // and no level-1 ones.
        JSONArray all = call("POST", "/goods/goodsCategory/queryThreeCategory", new JSONObject(), null, "from-source", "inner")
                .getJSONArray("data");
        assertNotNull(node(all, tag + "-xl"));
        assertNotNull(node(all, tag + "-l1"));
        assertNull(node(all, tag));
    }
}

/*
 * Unit tests of the static CacheTools helpers, run without a Spring context. They cover the cache
 * key derived from a goods query, the copying of list rows, the cash and points split of a price,
 * and the page wrapper built from a cached page.
 */
package gz.lp.mall.cache;

import gz.lp.system.api.param.QueryGoodsParam;
import gz.lp.system.api.vo.AppletGoodsListVo;
import gz.lp.system.api.vo.PriceWithPointsVo;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The static goods-cache helpers (no Spring context needed). */
class CacheToolsTest {

    @Test
    void generateCacheKeyFillsDefaultsAndKeepsPages() {
        // An empty param must hash to the same key as one with category 0, an empty name and
        // "desc" orderings, so those are the defaults. The key is the prefix plus 32 hex
        // characters, and a different page number must give a different key, so each page is
        // cached apart.
        QueryGoodsParam bare = new QueryGoodsParam();
        QueryGoodsParam defaults = new QueryGoodsParam();
        defaults.setCategoryId(0);
        defaults.setGoodName("");
        defaults.setSalesNum("desc");
        defaults.setPrice("desc");
        String key = CacheTools.generateCacheKey(bare);
        assertTrue(key.matches("goods:cache:[0-9a-f]{32}"));
        assertEquals(key, CacheTools.generateCacheKey(defaults));
        bare.setPageNo(2);
        assertNotEquals(key, CacheTools.generateCacheKey(bare));
    }

    @Test
    void convertToVOCopiesTheListFields() {
        AppletGoodsListVo g = new AppletGoodsListVo();
        g.setId(3);
        g.setName("tea");
        g.setPrice(new BigDecimal("9.90"));
        List<AppletGoodsListVo> out = CacheTools.convertToVO(List.of(g));
        assertEquals(g, out.get(0));
        // The copy must be equal field by field but a distinct object, so changing it cannot touch
        // the cached row.
        assertTrue(out.get(0) != g);
    }

    /** Rule: ratio is the percent paid in points; one unit of price is ten points, fractions of a point dropped. */
    @Test
    void calculateSplitsCashAndPoints() {
        // 30 percent of 100.00 is 30.00 paid in points, which is 300 points, leaving 70.00 cash.
        PriceWithPointsVo v = CacheTools.calculate(new BigDecimal("100.00"), 30);
        assertEquals(new BigDecimal("70.00"), v.getCash());
        assertEquals(300, v.getPoints());
        // 15 percent of 9.99 is 1.4985, which is 14.985 points dropped to 14; the expected cash is
        // 8.49.
        PriceWithPointsVo w = CacheTools.calculate(new BigDecimal("9.99"), 15);
        assertEquals(new BigDecimal("8.49"), w.getCash());
        assertEquals(14, w.getPoints());
    }

    @Test
    void buildPageResultTakesPageFromParams() {
        QueryGoodsParam p = new QueryGoodsParam();
        p.setPageNo(3);
        p.setPageSize(5);
        // The page number and size must come from the params (3 and 5), while the total 11 and the
        // rows come from the cache. The single row is empty, so its id is null.
        PageResult<AppletGoodsListVo> r = CacheTools.buildPageResult(new PageCache(List.of(new AppletGoodsListVo()), 11L), p);
        assertEquals(3, r.getPageNo());
        assertEquals(5, r.getPageSize());
        assertEquals(11L, r.getTotal());
        assertEquals(1, r.getData().size());
        assertNull(r.getData().get(0).getId());
    }
}

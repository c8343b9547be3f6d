/*
 * Static helpers for the goods cache: derive a cache key from a goods query, copy list items into
 * fresh view objects, split a price into cash and points, and wrap a cached page with the
 * request's paging values.
 */
package gz.lp.mall.cache;

import gz.lp.system.api.param.QueryGoodsParam;
import gz.lp.system.api.vo.AppletGoodsListVo;
import gz.lp.system.api.vo.PriceWithPointsVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.DigestUtils;

public class CacheTools {


    /**
     * 生成商品缓存的key
     *
     * @param params 查询参数
     * @return String 生成的key
     */
    public static String generateCacheKey(QueryGoodsParam params) {
        // Null filters get defaults (category 0, empty name, "desc" for both sorts), so a null
        // category and category 0 give the same key.
        String paramsString = String.format("%s|%s|%s|%s|%d|%d",
                params.getCategoryId() != null ? params.getCategoryId() : 0,
                params.getGoodName() != null ? params.getGoodName() : "",
                params.getSalesNum() != null ? params.getSalesNum() : "desc",
                params.getPrice() != null ? params.getPrice() : "desc",
                params.getPageNo(),
                params.getPageSize());
        // Hashing keeps the key a fixed length whatever the name filter holds: the prefix plus 32
        // hex characters.
        return "goods:cache:" + DigestUtils.md5DigestAsHex(paramsString.getBytes());
    }

    /**
     * 转换为VO对象列表
     *
     * @param goodsList 商品列表
     * @return List<AppletGoodsListVo> 转换后的VO列表
     */
    public static List<AppletGoodsListVo> convertToVO(List<AppletGoodsListVo> goodsList) {
        // Each item becomes a new object with only id, name, image, virtual sales, min price and
        // price copied; an empty list yields an empty list.
        return goodsList.stream().map(g -> {
            AppletGoodsListVo vo = new AppletGoodsListVo();
            vo.setId(g.getId());
            vo.setName(g.getName());
            vo.setImage(g.getImage());
            vo.setVirtualSalesNum(g.getVirtualSalesNum());
            vo.setMinPrice(g.getMinPrice());
            vo.setPrice(g.getPrice());
            return vo;
        }).collect(Collectors.toList());
    }

    /**
     * Example with originalPrice 100.00 and ratio 30: cash is 100.00 × (1 − 0.30) = 70.00, and
     * points are 100.00 × 3.00 = 300, with any fraction dropped by intValue.
     */
    public static PriceWithPointsVo calculate(BigDecimal originalPrice, int ratio) {
        // 将百分比转换为小数并计算实际现金
        BigDecimal cash = originalPrice.multiply(BigDecimal.ONE.subtract(
                new BigDecimal(ratio).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
        )).setScale(2, RoundingMode.HALF_UP);

        // 计算积分（截取小数部分）
        int points = originalPrice.multiply(
                new BigDecimal(ratio).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP)
        ).intValue();

        PriceWithPointsVo priceWithPointsVo = new PriceWithPointsVo();
        priceWithPointsVo.setPoints(points);
        priceWithPointsVo.setCash(cash);
        return priceWithPointsVo;
    }

    /**
     * Records and total come from the cache, but page number and size come from the current
     * request.
     */
    public static PageResult<AppletGoodsListVo> buildPageResult(PageCache cache, QueryGoodsParam params) {
        return new PageResult<>(
                cache.getData(),
                params.getPageNo(),
                params.getPageSize(),
                cache.getTotal()
        );
    }
}

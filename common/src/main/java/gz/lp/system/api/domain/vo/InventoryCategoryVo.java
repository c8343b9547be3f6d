/*
 * One goods item a store sells, carrying its category fields as well; CategoryNode holds lists of
 * these. It gives list price, display price, member and points ratios, periodic days, store stock
 * and a cash-plus-points price.
 */
package gz.lp.system.api.domain.vo;

import gz.lp.system.api.vo.PriceWithPointsVo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 门店在售商品（带分类）
 */
@Data
public class InventoryCategoryVo implements Serializable {
    private Integer categoryId;
    private String categoryName;
    private String categoryImage;
    private Integer goodsId;
    private String goodsName;
    private String image;
    /** 商品价格 */
    private BigDecimal price;
    /** 显示价格（会员为会员价） */
    private BigDecimal minPrice;
    /** 会员比例 */
    private Integer vipRatio;
    /** 积分比例 */
    private Integer integralRatio;
    /** 周期日 */
    private Integer periodicityDay;
    /** 门店库存 */
    private Integer stock;
    /** 现金加积分价格 */
    private PriceWithPointsVo priceWithPointsVo;
}

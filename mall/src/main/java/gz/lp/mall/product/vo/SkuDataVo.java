/*
 * A serializable value object for one product specification: its id, image, option ids and names,
 * prices, stock figures and status. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString.
 */
package gz.lp.mall.product.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 单个商品规格数据
 */
@Data
public class SkuDataVo implements Serializable {
    private Integer skuId;
    private String image;
    /**
     * skuValueIds
     */
    private String  skuValueIds;
    /**
     * skuValueName
     */
    private String  skuValueArr;
    private BigDecimal price;
    /**
     * 显示的价格
     */
    private BigDecimal  linePrice = BigDecimal.ZERO;
    /**
     * 原价
     */
    private BigDecimal  marketPrice = BigDecimal.ZERO;
    /**
     * 库存
     */
    private Integer stock = 0;
    private Integer inventoryId;
    /**
     * 增库
     */
    private Integer addStock = 0;
    /**
     * 安全库存
     */
    private Integer  safetyStock = 0;
    /**
     * 商品的状态
     */
    private Integer  status = 1;
    /**
     * Assigns every field as given, so a null argument replaces the zero or 1 default that the
     * field would otherwise have.
     */
    public SkuDataVo(Integer skuId, String image, String skuValueIds, String skuValueArr, BigDecimal price, BigDecimal linePrice, BigDecimal marketPrice, Integer stock, Integer inventoryId, Integer addStock, Integer safetyStock, Integer status) {
        this.skuId = skuId;
        this.image = image;
        this.skuValueIds = skuValueIds;
        this.skuValueArr = skuValueArr;
        this.price = price;
        this.linePrice = linePrice;
        this.marketPrice = marketPrice;
        this.stock = stock;
        this.inventoryId = inventoryId;
        this.addStock = addStock;
        this.safetyStock = safetyStock;
        this.status = status;
    }

    /**
     * Keeps the field defaults: both prices and all three stock counts start at zero, and status
     * starts at 1.
     */
    public SkuDataVo() {
    }
}

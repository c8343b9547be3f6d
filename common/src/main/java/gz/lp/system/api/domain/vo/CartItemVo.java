/*
 * One cart line for display: the cart row's id and quantity joined with product name, image and
 * price, the chosen spec and its store.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 购物车列表项
 */
@Data
public class CartItemVo implements Serializable {
    /** 购物车ID */
    private Integer id;
    private Integer productId;
    private String productName;
    private String image;
    private BigDecimal price;
    /** 规格(SKU)ID */
    private Integer specId;
    private String skuValues;
    private String specValue;
    private Integer quantity;
    private Integer storeId;
    private String storeName;
}

/*
 * Request body for adding a product to the cart or editing a cart line, with quantity and store.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class AddShoppingCartParams implements Serializable {
    /** 编辑时的购物车id */
    private Integer cartId;
    private Integer productId;
    /** 规格值id串 */
    private String skuValues;
    private Integer quantity;
    private Integer storeId;
}

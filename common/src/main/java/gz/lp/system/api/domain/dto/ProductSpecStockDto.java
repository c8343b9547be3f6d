/*
 * Stock count for one product spec at one store, together with its inventory row id.
 */
package gz.lp.system.api.domain.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 门店商品规格库存
 */
@Data
public class ProductSpecStockDto implements Serializable {
    private Integer inventoryId;
    private Integer productId;
    private Integer specId;
    private Integer storeId;
    private Integer stock;
}

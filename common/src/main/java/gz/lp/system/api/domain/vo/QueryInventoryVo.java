/*
 * One inventory row in the paged list: store, goods and spec names joined with image and price,
 * plus stock, safety stock, status and creation time formatted as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 库存分页列表项
 */
@Data
public class QueryInventoryVo implements Serializable {
    private Integer inventoryId;
    private Integer storeId;
    private String storeName;
    private Integer goodsId;
    private String goodsName;
    /** 规格(SKU)ID */
    private Integer specId;
    private String specValue;
    private String image;
    private BigDecimal price;
    private Integer stock;
    private Integer safetyStock;
    private Integer status;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createdAt;
}

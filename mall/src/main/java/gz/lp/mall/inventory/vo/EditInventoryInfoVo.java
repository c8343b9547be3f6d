package gz.lp.mall.inventory.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of /inventory/editInventoryInfo: the stock to add, the safety stock and status of one inventory row.
 */
@Data
public class EditInventoryInfoVo implements Serializable {

    /** 库存id */
    private Integer inventoryId;

    /** 增加的库存（加到 stock 上） */
    private Integer addStock;

    /** 安全库存 */
    private Integer safetyStock;

    /** 状态 */
    private Integer status;
}

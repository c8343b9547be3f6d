/*
 * Stock settings for one spec, keyed by spec id: stock, safety stock and status.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 一条规格库存；字段名与 Inventory 实体一致
 */
@Data
public class InventoryParam implements Serializable {
    private Integer specId;
    private Integer stock;
    private Integer safetyStock;
    private Integer status;
}

/*
 * Edit request for one inventory row, chosen by id, setting stock, safety stock and status.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 字段名与 Inventory 实体一致
 */
@Data
public class EditInventoryParam implements Serializable {
    private Integer inventoryId;
    private Integer stock;
    private Integer safetyStock;
    private Integer status;
}

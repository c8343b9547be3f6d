/*
 * Request body naming the one inventory row to delete.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeleteInventoryParam implements Serializable {
    private Integer inventoryId;
}

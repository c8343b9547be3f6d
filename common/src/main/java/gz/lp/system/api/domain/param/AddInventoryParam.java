/*
 * Request body that adds a list of InventoryParam entries to one store.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AddInventoryParam implements Serializable {
    private Integer storeId;
    private List<InventoryParam> inventoryParams;
}

/*
 * Store list filters by store name and by store manager.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryStoreParam implements Serializable {
    private String storeName;
    private Integer storeManager;
}

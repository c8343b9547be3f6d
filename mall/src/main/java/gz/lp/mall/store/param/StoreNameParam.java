/*
 * Serializable pair of a store's id and name, used for listings.
 */
package gz.lp.mall.store.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class StoreNameParam implements Serializable {
    private Integer storeId;
    private String storeName;
}

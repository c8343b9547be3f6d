/*
 * Points purchase request: which SKU, at which store, and how many.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class IntegralBuyParam implements Serializable {
    private Integer skuId;
    private Integer storeId;
    private Integer num;
}

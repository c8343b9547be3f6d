/*
 * Declares an empty serializable value type that holds no fields and no behavior.
 */
package gz.lp.mall.inventory.vo;

import java.io.Serializable;

public class InventoryGoodsVo implements Serializable {
}

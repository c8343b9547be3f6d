package gz.lp.mall.inventory.param;

import java.io.Serializable;

public class QueryInventoryParam implements Serializable {
}

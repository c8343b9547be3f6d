/*
 * Store details plus its goods grouped by category for the mini-program.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 小程序门店商品
 */
@Data
public class InventoryGoodsForAppletVo implements Serializable {
    private StoreVo store;
    private List<CategoryNode> categoryNode;
}

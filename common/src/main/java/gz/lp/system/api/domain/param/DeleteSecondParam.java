/*
 * Request body listing the second-hand item ids to delete in one call.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class DeleteSecondParam implements Serializable {
    /** 要删除的二手物品id */
    private List<Integer> itemId;
}

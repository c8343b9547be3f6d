/*
 * Create or edit body for a second-hand item; its field names match the entity, so properties copy
 * straight across.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 二手物品信息；字段名与 SecondHandItems 实体一致，便于属性拷贝
 */
@Data
public class SecondParam implements Serializable {
    /** 编辑时必传 */
    private Integer itemId;
    private Integer memberId;
    private String title;
    private String description;
    private BigDecimal price;
    private String contactPhone;
    private Integer status;
}

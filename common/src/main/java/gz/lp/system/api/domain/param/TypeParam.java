/*
 * Paged list filter by type or status and keyword, defaulting to all types, page 1, size 10.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class TypeParam implements Serializable {
    /** 类型/状态，0 表示全部 */
    private Integer typeId = 0;
    private String keyWord;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}

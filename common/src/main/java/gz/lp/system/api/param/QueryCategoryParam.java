/*
 * Request body naming one category by its id.
 */
package gz.lp.system.api.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryCategoryParam implements Serializable {
    /** 分类id */
    private Integer id;
}

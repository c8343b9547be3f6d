/*
 * Request body carrying an array of ids for batch operations.
 */
package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryByIdsVo implements Serializable {
    private Integer[] ids;
}

/*
 * A single id plus paging, starting at page 1 with 10 rows.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class IdPrams implements Serializable {
    private Integer id;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}

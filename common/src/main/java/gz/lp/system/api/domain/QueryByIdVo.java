/*
 * Request body carrying a single id, as used for a one-record lookup.
 */
package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryByIdVo implements Serializable {
    private Integer id;
}

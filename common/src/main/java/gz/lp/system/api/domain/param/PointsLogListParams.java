/*
 * Paged points log query filtered by member and change type, page 1 size 10 by default.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class PointsLogListParams implements Serializable {
    private Integer memberId;
    private Integer changeType;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}

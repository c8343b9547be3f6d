/*
 * One points log entry: balance before and after, the change amount and type, reason and business
 * id, with its time formatted in GMT+8.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 积分日志列表项
 */
@Data
public class PointsLogListRespVo implements Serializable {
    private Integer id;
    private Integer memberId;
    private Integer oldPoints;
    private Integer newPoints;
    private Integer changeAmount;
    private Integer changeType;
    private String reason;
    private String bizId;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
}

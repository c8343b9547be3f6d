/*
 * A member's points change, like the log list item but with the operating admin's name: old and
 * new balance, change amount and type, reason, business id and time.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 会员积分记录
 */
@Data
public class PointsRecordVo implements Serializable {
    private Integer id;
    private Integer memberId;
    private Integer oldPoints;
    private Integer newPoints;
    private Integer changeAmount;
    private Integer changeType;
    private String reason;
    private String bizId;
    /** 操作人 */
    private String adminName;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
}

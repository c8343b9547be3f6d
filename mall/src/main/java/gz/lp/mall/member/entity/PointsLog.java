/*
 * Maps a row of points_log, an audit entry for one change to a member's points. It holds the
 * points before and after, the amount changed, a type code, a reason and a business number, plus
 * fields for the administrator who made the change. The builder lets an entry be filled in one
 * expression before it is inserted.
 */
package gz.lp.mall.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 积分日志
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("points_log")
public class PointsLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database-generated key, written back into the object on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    @TableField("member_id")
    private Integer memberId;

    /** 变更前积分 */
    @TableField("old_points")
    private Integer oldPoints;

    /** 变更后积分 */
    @TableField("new_points")
    private Integer newPoints;

    /** 变更数量 */
    @TableField("change_amount")
    private Integer changeAmount;

    /** 变更类型，见 PointChangeTypeEnum */
    @TableField("change_type")
    private Integer changeType;

    /** 变更原因 */
    @TableField("reason")
    private String reason;

    /** 业务单号 */
    @TableField("biz_id")
    private String bizId;

    /** 操作管理员id */
    @TableField("admin")
    private Integer admin;

    /** 操作管理员名称 */
    @TableField("admin_name")
    private String adminName;

    @TableField("create_time")
    private Date createTime;
}

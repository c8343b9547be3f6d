/*
 * Maps one row of the push_statistics table, recording a push run's totals, success and failure
 * counts, type, times, failed data as text and a feedback id. Lombok generates accessors, equals,
 * hashCode, toString and a builder for constructing rows. The id is filled by the database's
 * auto-increment, so it stays null until the row is inserted.
 */
package gz.lp.mall.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serial;
import java.io.Serializable;
import java.util.Date;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
@TableName("push_statistics")
public class PushStatistics implements Serializable {
    @Serial
    private static final long serialVersionUID = 1L;

    @TableId(value = "id",type = IdType.AUTO)
    private Integer id;

    /** 需提报数量 */
    @TableField("total_num")
    private Integer totalNum;

    /** 提报成功数量 */
    @TableField("success_num")
    private Integer successNum;

    /**  提报失败数 */
    @TableField("fail_num")
    private Integer failNum;

    /** 提报类型 */
    @TableField("push_type")
    private Integer pushType;

    /** 提报时间 */
    @TableField("push_time")
    private Date pushTime;

    /** 重新提报时间 */
    @TableField("re_push_time")
    private Date rePushTime;

    /** 失败数据 */
    @TableField("fail_data")
    private String failData;

    /** 反馈信息id */
    @TableField("re_id")
    private Integer reId;
}

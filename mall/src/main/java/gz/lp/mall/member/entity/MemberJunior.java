/*
 * Maps a row of member_junior. Each row is one superior-to-junior link between two members, given
 * by their integer ids, with the time the link was made. A superior with several juniors therefore
 * has several rows.
 */
package gz.lp.mall.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 会员上下级关系
 */
@Data
@TableName("member_junior")
public class MemberJunior implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /** 上级会员id */
    @TableField("member_id")
    private Integer memberId;

    /** 下级会员id */
    @TableField("junior_id")
    private Integer juniorId;

    @TableField("create_time")
    private Date createTime;
}

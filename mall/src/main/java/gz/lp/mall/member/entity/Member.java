/*
 * Maps a row of the member table through MyBatis-Plus, holding one member's identity, contact
 * data, points counters, balance and login history. Points are kept in four separate columns:
 * available, accumulated, frozen, and those credited to the superior. managerId links the member
 * to another member. Lombok's @Data supplies the accessors, but there is no builder, so instances
 * are filled through setters.
 */
package gz.lp.mall.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 会员
 */
@Data
@TableName("member")
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key filled in by the database on insert. It is an integer and is distinct
     * from memberId, which is a string code.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /** 会员编号，也是邀请码 */
    @TableField("member_id")
    private String memberId;

    /** 微信openid */
    @TableField("openid")
    private String openid;

    @TableField("nickname")
    private String nickname;

    @TableField("avatar")
    private String avatar;

    @TableField("phone")
    private String phone;

    /** 性别 */
    @TableField("gender")
    private Integer gender;

    /** 可用积分 */
    @TableField("points")
    private Integer points;

    /** 累计积分 */
    @TableField("total_points")
    private Integer totalPoints;

    /** 冻结积分 */
    @TableField("frozen_points")
    private Integer frozenPoints;

    /** 为上级贡献的积分 */
    @TableField("manager_points")
    private Integer managerPoints;

    /** 上级会员id */
    @TableField("manager_id")
    private Integer managerId;

    /** 余额 */
    @TableField("balance")
    private BigDecimal balance;

    /** 是否会员 0 否 1 是 */
    @TableField("is_vip")
    private Integer isVip;

    /** 登录次数 */
    @TableField("login_num")
    private Integer loginNum;

    /** 最后登录ip */
    @TableField("login_ip")
    private String loginIp;

    /** 最后登录时间 */
    @TableField("last_time")
    private Date lastTime;

    @TableField("create_time")
    private Date createTime;
}

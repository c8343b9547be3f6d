/*
 * Member profile returned after login, carrying ids, contact data, the point balance and the isVip
 * value.
 */
package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录会员信息（手机号已打码）
 */
@Data
public class MemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 会员表主键 */
    private Integer id;
    /** 会员编号（也是邀请码） */
    private String memberId;
    private String phone;
    private String nickname;
    private String avatar;
    private String openId;
    private Integer points;
    private Integer isVip;
}

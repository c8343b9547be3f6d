package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 小程序登录参数
 */
@Data
public class LoginBody implements Serializable {
    /** wx.login 返回的 code，换取 openId */
    private String openIdCode;
    /** 获取手机号的 code */
    private String phoneCode;
    private String nickname;
    private String avatar;
    /** 邀请码：邀请人的会员编号 memberId */
    private String inviteCode;
}

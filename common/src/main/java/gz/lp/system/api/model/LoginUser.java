package gz.lp.system.api.model;

import gz.lp.system.api.domain.MemberInfo;
import gz.lp.system.api.domain.SysUser;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录用户（以 JSON 存于 Redis）：小程序会员带 member，后台用户带 sysUser
 */
@Data
public class LoginUser implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 令牌 */
    private String token;
    /** 后台用户 ID */
    private Long userid;
    /** 小程序登录为 1 */
    private Integer isApplet;
    /** 小程序会员 */
    private MemberInfo member;
    /** 后台用户 */
    private SysUser sysUser;
}

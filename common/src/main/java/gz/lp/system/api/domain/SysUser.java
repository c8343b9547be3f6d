/*
 * Subset of back-office user fields passed between services.
 */
package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 后台用户（deptId 为其所在门店）
 */
@Data
public class SysUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long userId;
    private Long deptId;
    private String userName;
    private String nickName;
}

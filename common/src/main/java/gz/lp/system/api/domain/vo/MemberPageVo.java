/*
 * Member page filters by nickname and phone, starting at page 1 with 10 rows.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 会员分页查询参数
 */
@Data
public class MemberPageVo implements Serializable {
    private String nickname;
    private String phone;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}

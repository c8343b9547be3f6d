/*
 * Paged search over a member's lower-level members by nickname or phone, defaulting to page 1,
 * size 10.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class GetMemberJuniorParams implements Serializable {
    private String nickname;
    private String phone;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}

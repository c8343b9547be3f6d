/*
 * Paged cart query for a member, filtered by keyword, at page 1 of 10 by default.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class GetCartParam implements Serializable {
    private Integer memberId;
    private String keyWord;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}

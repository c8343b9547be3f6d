/*
 * One lower-level member row with the points earned for their upline, their junior count and a
 * hasChildren flag.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 下级会员
 */
@Data
public class MemberJuniorRespVo implements Serializable {
    private Integer id;
    private String nickname;
    private String phone;
    /** 为上级赚取的积分 */
    private Integer managerPoints;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
    /** 下级人数 */
    private Integer totalCount = 0;
    private Boolean hasChildren;
}

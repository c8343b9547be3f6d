/*
 * One member row in the back-office paged list: profile, points and frozen points, VIP flag, and
 * creation and last times formatted as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 会员分页列表项
 */
@Data
public class MemberPageRespVo implements Serializable {
    private Integer id;
    private String memberId;
    private String nickname;
    private String phone;
    private Integer gender;
    private String avatar;
    private Integer points;
    private Integer frozenPoints;
    private Integer isVip;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date lastTime;
}

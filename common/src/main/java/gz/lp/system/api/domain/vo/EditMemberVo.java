/*
 * Back-office member edit body: the member id, a new phone, and a points delta.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 后台编辑会员
 */
@Data
public class EditMemberVo implements Serializable {
    private Integer id;
    /** 新手机号（仅超级管理员可改） */
    private String phone;
    /** 积分调整量，可为负 */
    private Integer points;
}

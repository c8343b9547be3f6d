package gz.lp.mall.member.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 一条待推送的租赁数据
 */
@Data
public class TodayPushDataVo implements Serializable {

    /** 会员租赁记录id **/
    private Integer mrpId;

    /** 会员手机号 **/
    private String phone;

    /** 商品名称 **/
    private String name;

    /** 租赁周期（天） **/
    private Integer periodicityDay;
}

package gz.lp.mall.member.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 手动提报数据查询条件
 */
@Data
public class GetManuallyPushDataVo implements Serializable {

    /** 开始时间（ISO 格式，查询前转为日期字符串） **/
    private String startTime;

    /** 当前页 **/
    private Integer pageNum;

    /** 每页显示条数 **/
    private Integer pageSize;
}

package gz.lp.mall.member.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 品牌审计推送查询 统计数据
 * 
 */
@Data
public class GetListPushStatisticsVo implements Serializable {

    /** 推送类型 **/
    private Integer pushType;

    /** 推送时间 **/
    private String pushTime;

    /** 再次推送时间 **/
    private String rePushTime;

    /** 失败数据 **/
    private String failData;
    
    /** 当前页 **/
    private Integer pageNum;
    
    /** 每页显示条数 **/
    private Integer pageSize;
}

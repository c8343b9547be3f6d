package gz.lp.mall.member.vo;

import java.util.List;

import lombok.Data;

/**
 * 推送结果集
 * 
 *
 */
@Data
public class PushResultVo {

	/** ID **/
	private Integer id;
	/** 总条数 **/
	private Integer totalNum;
	/** 成功条数 **/
	private Integer successNum;
	/** 失败条数 **/
	private Integer failNum;
	/** 推送类型 **/
	private Integer pushType;
	/** 推送时间 **/
	private String pushTime;
	/** 补推时间 **/
	private String rePushTime;
	/** 失败详情 **/
	private List<TodayPushDataVo> failData;
}

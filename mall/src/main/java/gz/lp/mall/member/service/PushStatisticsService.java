/*
 * Declares push statistics operations. saveData receives the summary that
 * MemberRentProductServiceImpl.pushData builds when a run has failures; the other methods list
 * statistics, push the given ids and page push candidates.
 */
package gz.lp.mall.member.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.member.entity.PushStatistics;
import gz.lp.mall.member.vo.GetListPushStatisticsVo;
import gz.lp.mall.member.vo.GetManuallyPushDataVo;
import gz.lp.system.api.domain.QueryByIdsVo;

public interface PushStatisticsService  extends IService<PushStatistics> {

    Integer saveData(PushStatistics pushStatistics);

    R getPushStatistics(GetListPushStatisticsVo vo);

    R pushData(QueryByIdsVo vo);

    R getManuallyPushData(GetManuallyPushDataVo getManuallyPushDataVo);
}

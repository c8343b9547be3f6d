/*
 * Maps PushStatistics rows, the summaries that pushData hands to PushStatisticsService.saveData,
 * and pages them with filters read under the name vo.
 */
package gz.lp.mall.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

import gz.lp.mall.member.entity.PushStatistics;
import gz.lp.mall.member.vo.GetListPushStatisticsVo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface PushStatisticsMapper extends BaseMapper<PushStatistics> {
    IPage<PushStatistics> getPageList(IPage<PushStatistics> pushStatisticsIPage, @Param("vo") GetListPushStatisticsVo getListPushStatisticsVo);
}

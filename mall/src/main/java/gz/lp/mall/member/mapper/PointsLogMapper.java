/*
 * Maps PointsLog rows with join support and two paged reports, one filtered by a params object and
 * one by member.
 */
package gz.lp.mall.member.mapper;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.member.entity.PointsLog;
import gz.lp.system.api.domain.param.PointsLogListParams;
import gz.lp.system.api.domain.vo.PointsLogListRespVo;
import gz.lp.system.api.domain.vo.PointsRecordVo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface PointsLogMapper extends MPJBaseMapper<PointsLog> {
    Page<PointsLogListRespVo> selectPointListPage(Page<PointsLogListRespVo> pointsLogListRespVoPage, @Param("vo")PointsLogListParams vo);

    Page<PointsRecordVo> queryRecordByUser(Page<PointsRecordVo> page, Integer memberId);
}

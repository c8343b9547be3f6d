/*
 * Declares points-log operations: an admin page filtered by PointsLogListParams, adding one log
 * entry and returning it, and a member's record page selected by IdPrams.
 */
package gz.lp.mall.member.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.member.entity.PointsLog;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.param.PointsLogListParams;
import gz.lp.system.api.domain.vo.PointsLogListRespVo;
import gz.lp.system.api.domain.vo.PointsRecordVo;

public interface PointsLogService extends IService<PointsLog> {
    Page<PointsLogListRespVo> getPointsLogPage(PointsLogListParams params);

    PointsLog addPointsLog(PointsLog pointsLog);

    Page<PointsRecordVo> queryPointsRecordByMember(IdPrams idParams);
}

/*
 * Writes and pages member points logs. addPointsLog is what MemberServiceImpl calls for each
 * points change. It fills the reason from the change type and stamps the time, and for system
 * adjustments it records the logged-in admin.
 */
package gz.lp.mall.member.service.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.common.core.enums.enumeration.PointChangeTypeEnum;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.member.entity.PointsLog;
import gz.lp.mall.member.mapper.PointsLogMapper;
import gz.lp.mall.member.service.PointsLogService;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.param.PointsLogListParams;
import gz.lp.system.api.domain.vo.PointsLogListRespVo;
import gz.lp.system.api.domain.vo.PointsRecordVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 积分日志(PointsLog)表服务实现类
 */
@Service
public class PointsLogServiceImpl extends ServiceImpl<PointsLogMapper, PointsLog> implements PointsLogService {

    @Autowired
    private PointsLogMapper pointsLogMapper;
    /**
     * app端-积分记录
     */
    @Override
    public Page<PointsLogListRespVo> getPointsLogPage(PointsLogListParams vo) {
        return pointsLogMapper.selectPointListPage(new Page<>(vo.getPageNo(), vo.getPageSize()), vo);
    }

    @Override
    public PointsLog addPointsLog(PointsLog pointsLog) {
        // Any reason set by the caller is replaced by the value of the change type's enum.
        pointsLog.setReason(PointChangeTypeEnum.fromCode(pointsLog.getChangeType()).getValue());
        pointsLog.setCreateTime(DateUtil.date());
        // 如果是系统调整需要设置操作人
        if(pointsLog.getChangeType().equals(PointChangeTypeEnum.SYSTEM.getCode())){
            // SYSTEM entries need a logged-in system user; Math.toIntExact throws if the user id
            // does not fit in an int.
            pointsLog.setAdmin(Math.toIntExact(SecurityUtils.getLoginUser().getSysUser().getUserId()));
            pointsLog.setAdminName(SecurityUtils.getLoginUser().getSysUser().getNickName());
        }
        // Returns null when no row was inserted; editMember treats that as a failure and rolls
        // back.
        return pointsLogMapper.insert(pointsLog) > 0 ? pointsLog : null;
    }

    /**
     * 查询用户积分记录
     */
    @Override
    public Page<PointsRecordVo> queryPointsRecordByMember(IdPrams idPrams) {
        // Pages the logs of the member whose id is given in IdPrams.
        return pointsLogMapper.queryRecordByUser(new Page<>(idPrams.getPageNo(),idPrams.getPageSize()),idPrams.getId());
    }
}

/*
 * Manages mall members: admin paging and editing, WeChat mini-program login with registration and
 * invite binding, self-service profile edits, and deducting points and balance after an order is
 * paid. Login runs getOpenId, then getPhone, then findMemberByOpenId. It either registers a member
 * with a generated ten-digit number no other member has, or refreshes the login info. It then
 * binds any invite code through MemberJuniorService and returns a MemberInfo with a masked phone.
 * Points changes made by editMember and buyGoodsAfter each build a PointsLog with old and new
 * values and hand it to PointsLogService.addPointsLog.
 */
package gz.lp.mall.member.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import gz.lp.common.core.api.R;
import gz.lp.common.core.enums.enumeration.PointChangeTypeEnum;
import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.StringUtil;
import gz.lp.common.core.utils.ip.IpUtils;
import gz.lp.common.pay.util.WxUtils;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.member.entity.Member;
import gz.lp.mall.member.entity.PointsLog;
import gz.lp.mall.member.mapper.MemberMapper;
import gz.lp.mall.member.service.MemberJuniorService;
import gz.lp.mall.member.service.MemberService;
import gz.lp.mall.member.service.PointsLogService;
import gz.lp.system.api.domain.LoginBody;
import gz.lp.system.api.domain.MemberInfo;
import gz.lp.system.api.domain.param.AppletEditMemberParams;
import gz.lp.system.api.domain.param.GetMemberJuniorParams;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.vo.EditMemberVo;
import gz.lp.system.api.domain.vo.MemberJuniorRespVo;
import gz.lp.system.api.domain.vo.MemberPageRespVo;
import gz.lp.system.api.domain.vo.MemberPageVo;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * 会员(Member)表服务实现类
 */
@Service
public class MemberServiceImpl extends ServiceImpl<MemberMapper, Member> implements MemberService {
    private static final Logger log = LoggerFactory.getLogger(MemberServiceImpl.class);

    /**
     * Declared with the same mapper type as the inherited baseMapper; the class uses both for its
     * custom queries.
     */
    @Autowired
    private MemberMapper memberMapper;
    @Autowired
    private PointsLogService pointsLogService;
    /**
     * Used only by login, to bind an invite code after the member is found or created.
     */
    @Autowired
    private MemberJuniorService memberJuniorService;
    /**
     * 查询用户列表
     */
    @Override
    public Page<MemberPageRespVo> queryByPage(MemberPageVo vo) {
        // The nickname and phone filters are added only when the value is not blank, so an empty
        // request pages over every member.
        MPJLambdaWrapper<Member> wrapper = new MPJLambdaWrapper<>(Member.class)
                .like(StringUtil.isNotBlank(vo.getNickname()), Member::getNickname, vo.getNickname())
                .like(StringUtil.isNotBlank(vo.getPhone()), Member::getPhone, vo.getPhone())
                .selectAll(Member.class)
                .select(Member::getId, Member::getNickname, Member::getPhone, Member::getGender, Member::getAvatar,
                        Member::getPoints, Member::getCreateTime, Member::getLastTime);
        // pageNo and pageSize go straight into the MyBatis-Plus Page, and rows are mapped onto
        // MemberPageRespVo.
        return memberMapper.selectJoinPage(new Page<>(vo.getPageNo(), vo.getPageSize()), MemberPageRespVo.class, wrapper);
    }

    /**
     * 编辑用户
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String editMember(EditMemberVo vo) {
        // Callers get null when the edit is saved and a message string when it is refused or the
        // member is missing; points failures throw instead, so the transaction rolls back.
        Member member = baseMapper.selectById(vo.getId());
        if (!ObjectUtils.isEmpty(member)) {
            if (!ObjectUtils.isEmpty(vo.getPhone())) {
                // A phone change from a non-admin returns before anything is saved, even if a
                // points change was also requested.
                if(SecurityUtils.isAdmin(SecurityUtils.getUserId())){
                    member.setPhone(vo.getPhone());
                }else {
                    return "请联系超级管理员修改手机号";
                }

            }
            if (!ObjectUtils.isEmpty(vo.getPoints())) {
                // vo.getPoints is a signed delta applied to both counters: with 100 points, 500
                // total and a delta of -30, the result is 70 and 470; a delta of -130 gives -30
                // and is rejected just below.
                int points = vo.getPoints() + member.getPoints();
                int totalPoints = member.getTotalPoints() + vo.getPoints();
                if (points < 0) {
                    throw new ServiceException("积分调整失败，积分不能为负数");
                }
                // The log is built before the member fields change, so oldPoints holds the
                // pre-adjustment value; the SYSTEM type makes addPointsLog record the logged-in
                // admin.
                PointsLog pointsLog = PointsLog.builder()
                        .oldPoints(member.getPoints())
                        .newPoints(points)
                        .memberId(member.getId())
                        .changeAmount(vo.getPoints())
                        .changeType(PointChangeTypeEnum.SYSTEM.getCode())
                        .build();
                member.setPoints(points);
                member.setTotalPoints(totalPoints);
                // addPointsLog returns null when its insert affects no rows; throwing here rolls
                // back the whole edit because of rollbackFor.
                if (ObjectUtils.isEmpty(pointsLogService.addPointsLog(pointsLog))) {
                    throw new ServiceException("积分调整失败");
                }
            }
            baseMapper.updateById(member);
            return null;
        }
        return "编辑失败，未找到用户信息";
    }

    /**
     * 会员管理-下级会员列表-分页列表
     *
     */
    @Override
    public Page<MemberJuniorRespVo> memberJuniorList(GetMemberJuniorParams vo) {
        // The custom mapper query does the paging and filtering; hasChildren is then derived per
        // row, e.g. a totalCount of 3 gives true and 0 gives false.
        Page<MemberJuniorRespVo> memberJuniorRespVoPage = memberMapper.memberJuniorList(new Page<>(vo.getPageNo(), vo.getPageSize()), vo);
        List<MemberJuniorRespVo> collect = memberJuniorRespVoPage.getRecords().stream().map(memberJuniorRespVo -> {
            memberJuniorRespVo.setHasChildren(memberJuniorRespVo.getTotalCount() > 0);
            return memberJuniorRespVo;
        }).toList();
        memberJuniorRespVoPage.setRecords(collect);
        return memberJuniorRespVoPage;
    }

    @Override
    public Page<MemberJuniorRespVo> memberJuniorChildrenList(IdPrams vo) {
        // Children are the members whose managerId equals the given id; only these five columns
        // are selected, so other MemberJuniorRespVo fields such as hasChildren stay unset.
        MPJLambdaWrapper<Member> wrapper = new MPJLambdaWrapper<>(Member.class)
                .select(Member::getId, Member::getNickname, Member::getPhone, Member::getCreateTime, Member::getManagerPoints)
                .eq(Member::getManagerId, vo.getId());
        return memberMapper.selectJoinPage(new Page<>(vo.getPageNo(), vo.getPageSize()), MemberJuniorRespVo.class, wrapper);
    }

    /**
     * app端-登录
     *
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public MemberInfo login(LoginBody vo) {
        // 获取openid
        String openId = getOpenId(vo.getOpenIdCode());
        // 获取手机号
        String phone = getPhone(vo.getPhoneCode(), openId);

        // Tells bindManageMember whether the member was created in this call.
        boolean isRegister = false;
        // 根据openId查询用户对象
        Member member = findMemberByOpenId(openId);
        // 如果用户未注册,则注册用户
        if (member == null) {
            // registerMember already sets managerId from the invite code, and bindManageMember
            // below still runs for the new member.
            member = registerMember(vo, openId, phone);
            isRegister = true;
        } else {
            // 更新用户登录信息
            updateMemberLoginInfo(member);
        }
        // 如果有邀请码需绑定账户
        if (StrUtil.isNotBlank(vo.getInviteCode())) {
            // Runs for new and returning members alike whenever an invite code is present.
            memberJuniorService.bindManageMember(member, vo.getInviteCode(), isRegister);
        }
        // Built from the in-memory entity, so a returning member's info reflects the row as read
        // before updateMemberLoginInfo.
        return buildMemberInfo(member);
    }

    /**
     * app端-查询会员信息
     *
     */
    @Override
    public MemberInfo getMemberInfo() {
        // Reloads the row by the logged-in member's id, so values such as points come from the
        // database and not from the login session.
        Member member = baseMapper.selectById(SecurityUtils.getLoginUser().getMember().getId());
        return buildMemberInfo(member);
    }
    /**
     * APP端用户修改
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public R appletEditMember(AppletEditMemberParams vo) {
        // 参数校验
        if (vo == null || SecurityUtils.getLoginUser() == null || SecurityUtils.getLoginUser().getMember() == null) {
            // Returns a failed result without touching the database when the request or login
            // context is missing.
            log.error("appletEditMember参数校验失败: vo={}, loginUser={}", vo, SecurityUtils.getLoginUser());
            return R.failed("参数校验失败");
        }

        // 获取当前登录用户ID
        Integer memberId = SecurityUtils.getLoginUser().getMember().getId();
        if (memberId == null) {
            log.error("appletEditMember获取当前登录用户ID失败: memberId={}", memberId);
            return R.failed("获取用户信息失败");
        }

        // 构建更新对象
        Member member = new Member();
        // The entity has only the id and the three submitted fields set, so other columns are not
        // part of this update.
        member.setId(memberId);
        member.setAvatar(vo.getAvatar());
        member.setNickname(vo.getNickname());
        member.setGender(vo.getGender());
        
        // 更新数据
        int updateResult = memberMapper.updateById(member);
        
        // A count of zero means no row matched the logged-in member's id.
        if (updateResult > 0) {
            log.info("appletEditMember更新会员信息成功: memberId={}, avatar={}, nickname={}, gender={}", 
                    memberId, vo.getAvatar(), vo.getNickname(), vo.getGender());
            return R.success("修改成功");
        } else {
            log.error("appletEditMember更新会员信息失败: memberId={}, avatar={}, nickname={}, gender={}", 
                    memberId, vo.getAvatar(), vo.getNickname(), vo.getGender());
            return R.failed("修改失败");
        }
    }


    /**
     * 购买商品后支付完成积分及余额处理
     *
     * 用户 扣减积分/余额
     *
     * @param id          用户ID
     * @param useIntegral 使用积分数
     * @param balance     使用余额
     * @param orderNo    订单号
     */
    @Override
    public void buyGoodsAfter(Integer id, Integer useIntegral, BigDecimal balance, String orderNo) {
        // 判断积分和余额是否都为空
        if ((useIntegral == null || useIntegral <= 0) && (balance == null || balance.compareTo(BigDecimal.ZERO) <= 0)) {
            // For example, useIntegral 0 and a balance of 0.00 both count as nothing to deduct, so
            // no member is read or changed.
            return; // 如果都为空，直接返回
        }

        // 获取会员信息
        Member member = baseMapper.selectForUpdate(id);

        // 记录扣减前积分
        int points = member.getPoints();

        // Stays null when no points are used, so a balance-only payment writes no points log.
        PointsLog pointsLog = null;


        // 处理积分扣除逻辑
        if (useIntegral != null && useIntegral > 0) {
            // 检查积分是否足够
            if (member.getPoints() < useIntegral) {
                // Thrown before the member is modified, e.g. 50 points available against
                // useIntegral 80.
                throw new ServiceException("积分不足");
            }

            // With 200 points and useIntegral 80, the log records old 200, new 120 and a change
            // amount of 80; bizId ties the entry to the order number.
            pointsLog = new PointsLog();
            pointsLog.setMemberId(id);
            pointsLog.setOldPoints(points);
            pointsLog.setNewPoints(points - useIntegral);
            pointsLog.setChangeAmount(useIntegral);
            pointsLog.setChangeType(PointChangeTypeEnum.EXCHANGE.getCode());
            // addPointsLog replaces this reason with the value of the EXCHANGE change type.
            pointsLog.setReason("积分兑换商品");
            pointsLog.setBizId(orderNo);
            // 扣除积分
            member.setPoints(member.getPoints() - useIntegral);
        }

        // 处理余额扣除逻辑
        if (balance != null && balance.compareTo(BigDecimal.ZERO) > 0) {
            // 检查余额是否足够
            if (member.getBalance().compareTo(balance) < 0) {
                // Compared with compareTo, so scale does not matter: a balance of 10.00 against
                // 12.50 throws, and 12.5 against 12.50 passes.
                throw new ServiceException("余额不足");
            }

            // 扣除余额
            member.setBalance(member.getBalance().subtract(balance));
        }

        // 更新会员信息
        if (baseMapper.updateById(member) > 0) {
            // 记录积分变更日志
            if (pointsLog != null) {
                // The log is written only when updateById reports a changed row.
                pointsLogService.addPointsLog(pointsLog);
            }
        }
    }

    /**
     * Sets nickname and avatar through an update wrapper for the logged-in member; set writes the
     * given value into the column even when it is null.
     */
    @Override
    public R AppletEditMember(AppletEditMemberParams vo) {
        return baseMapper.update(new LambdaUpdateWrapper<Member>(Member.class)
                .set(Member::getNickname, vo.getNickname())
                .set(Member::getAvatar, vo.getAvatar())
                .eq(Member::getId, SecurityUtils.getLoginUser().getMember().getId())) > 0 ? R.success("修改成功") : R.failed("修改失败");
    }

    /**
     * 获取openId
     */
    private String getOpenId(String openIdCode) {
        // A blank code is rejected before any WeChat call is made.
        if (StrUtil.isBlank(openIdCode)) {
            throw new ServiceException("获取openId参数失效");
        }
        // 获取微信开放平台openid
        String openId = WxUtils.getWxOpenid(openIdCode);
        log.info("小程序登录，获取openId: {}", openId);
        // A blank openid from WeChat also aborts login, so no member is ever looked up or created
        // without one.
        if (StrUtil.isBlank(openId)) {
            throw new ServiceException("获取openId失败");
        }
        return openId;
    }

    /**
     * 获取手机号
     */
    private String getPhone(String phoneCode, String openId) {
        // Any blank result becomes an exception, so login never registers a member without a
        // phone.
        String phone = WxUtils.getWxPhone(phoneCode, openId);
        if (StrUtil.isBlank(phone)) {
            throw new ServiceException("获取手机号失败");
        }
        return phone;
    }

    /**
     * 注册用户
     */
    private Member registerMember(LoginBody vo, String openId, String phone) {
        // New members start with a login count of 1.
        Member regMember = new Member();
        regMember.setPhone(phone);
        regMember.setOpenid(openId);
        regMember.setLoginNum(1);
        regMember.setIsVip(0);
        // 生成不重复的用户编号
        String memberId = getMemberId();
        // Regenerates until no existing member has the number; each candidate costs one query.
        Member member = baseMapper.selectOne(new LambdaQueryWrapper<Member>(Member.class).eq(Member::getMemberId,memberId));
        while (member!=null){
            memberId = getMemberId();
            member = baseMapper.selectOne(new LambdaQueryWrapper<Member>(Member.class).eq(Member::getMemberId,memberId));
        }
        regMember.setMemberId(memberId);
        regMember.setLoginIp(IpUtils.getIpAddr());
        regMember.setNickname(vo.getNickname());
        regMember.setAvatar(vo.getAvatar());

        // 绑定邀请码
        if (StrUtil.isNotBlank(vo.getInviteCode())) {
            // The invite code is looked up as another member's memberId; an unknown code binds no manager.
            Member managerMember = baseMapper.selectOne(new LambdaQueryWrapper<Member>(Member.class).eq(Member::getMemberId,vo.getInviteCode()));
            regMember.setManagerId(managerMember == null ? null : managerMember.getId());
        }
        // The creation time is set explicitly as a formatted current time.
        regMember.setCreateTime(DateUtils.formatDate(DateUtils.getTime()));
        // 注册操作
        if (baseMapper.insert(regMember) <= 0) {
            // Throwing here rolls back the login transaction, so no invite binding happens for a
            // failed insert.
            throw new ServiceException("注册失败");
        }
        return regMember;
    }

    /**
     * 更新用户登录信息
     */
    private void updateMemberLoginInfo(Member member) {
        // Delegates entirely to the mapper by id; the in-memory member is not updated.
        memberMapper.updateMemberLoginInfo(member.getId());
    }

    /**
     * 构建用户信息
     */
    private MemberInfo buildMemberInfo(Member member) {
        MemberInfo tokenMember = new MemberInfo();
        tokenMember.setId(member.getId());
        // Keeps the first three characters and everything from index 7 on, e.g. 12345678901
        // becomes 123****8901.
        tokenMember.setPhone(StrUtil.isBlank(member.getPhone()) ? null : member.getPhone().substring(0, 3) + "****" + member.getPhone().substring(7));
        tokenMember.setMemberId(member.getMemberId());
        tokenMember.setAvatar(member.getAvatar());
        tokenMember.setNickname(member.getNickname());
        tokenMember.setOpenId(member.getOpenid());
        tokenMember.setPoints(member.getPoints());
        tokenMember.setIsVip(member.getIsVip());
        return tokenMember;
    }

    /**
     * 根据openId查询最新的用户
     */
    private Member findMemberByOpenId(String openId) {
        QueryWrapper<Member> queryWrapper = new QueryWrapper<>();
        // last appends raw SQL so that the newest row wins when several share an openid;
        // MyBatis-Plus selectOne would otherwise throw on more than one row.
        queryWrapper.eq("openid", openId).last(" order by id desc limit 1");
        return baseMapper.selectOne(queryWrapper);
    }

    /**
     * Keeps only the decimal digits of a 32-character hex UUID and returns the first ten, which
     * may begin with 0; if fewer than ten digits remain, it recurses with a new UUID.
     */
    protected String getMemberId() {
        // 生成一个UUID
        String uuid = UUID.randomUUID().toString().replace("-", "");

        // 将UUID中的非数字字符去除，并格式化为数字字符串
        String numericUuid = uuid.replaceAll("[^0-9]", "");

        // 取前10位数字，不足10位时重新生成
        return numericUuid.length() < 10 ? getMemberId() : numericUuid.substring(0, 10);
    }



    /**
     * 获取我的统计数据
     */
    @Override
    public R getMyStatistics() {
        // Statistics are always for the logged-in member's own id.
        Integer memberId = SecurityUtils.getLoginUser().getMember().getId();
        return R.success(baseMapper.getMyStatistics(memberId));
    }
}

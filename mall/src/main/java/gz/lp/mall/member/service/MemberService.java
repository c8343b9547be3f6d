/*
 * Declares member operations for admin paging and editing, junior listings, login, the current
 * member's profile and statistics, and bookkeeping after a purchase.
 */
package gz.lp.mall.member.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.member.entity.Member;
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

public interface MemberService extends IService<Member> {
    /**
     * 条件分页查询
     * @param pageVo 系统会员分页对象
     * @return 系统会员分页集合
     */
    Page<MemberPageRespVo> queryByPage(MemberPageVo pageVo);

    /**
     * Returns a String result, unlike the applet edit methods, which return R.
     */
    String editMember(EditMemberVo editMemberVo);

    Page<MemberJuniorRespVo> memberJuniorList(GetMemberJuniorParams params);

    Page<MemberJuniorRespVo> memberJuniorChildrenList(IdPrams idParams);


    MemberInfo login(LoginBody loginBody);

    MemberInfo getMemberInfo();

    R appletEditMember(AppletEditMemberParams vo);

    /**
     * Runs after a purchase with the buyer id, the points and balance used, and the order number.
     */
    void buyGoodsAfter(Integer id, Integer useIntegral, BigDecimal balance, String orderNo);

    /**
     * AppletEditMember differs from appletEditMember only in letter case and takes the same
     * parameter type, so the two are separate methods and callers must choose one by its exact
     * name.
     */
    R AppletEditMember(AppletEditMemberParams vo);

    R getMyStatistics();
}

/*
 * Maps member operations under /member onto three services: MemberService for login, profile,
 * paging and junior lists, MemberRentProductService for packages and data pushes, and
 * PointsLogService for points history. The handlers keep no state of their own and pass each
 * request body straight through. Only login and editMember add logic here: login wraps the
 * returned member in a LoginUser and issues a token through TokenService, and editMember turns a
 * text result into success or failure. Most handlers wrap the service result in R.success, but
 * appletEditMember and manuallyPushData return the R their service builds.
 */
package gz.lp.mall.member.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import gz.lp.common.core.api.R;
import gz.lp.common.core.utils.StringUtil;
import gz.lp.common.security.annotation.InnerAuth;
import gz.lp.common.security.service.TokenService;
import gz.lp.mall.member.service.MemberRentProductService;
import gz.lp.mall.member.service.MemberService;
import gz.lp.mall.member.service.PointsLogService;
import gz.lp.system.api.domain.LoginBody;
import gz.lp.system.api.domain.MemberInfo;
import gz.lp.system.api.domain.QueryByIdsVo;
import gz.lp.system.api.domain.param.AppletEditMemberParams;
import gz.lp.system.api.domain.param.GetMemberJuniorParams;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.param.PointsLogListParams;
import gz.lp.system.api.domain.param.TypeParam;
import gz.lp.system.api.domain.vo.EditMemberVo;
import gz.lp.system.api.domain.vo.MemberJuniorRespVo;
import gz.lp.system.api.domain.vo.MemberPageRespVo;
import gz.lp.system.api.domain.vo.MemberPageVo;
import gz.lp.system.api.domain.vo.MyPackageRespVo;
import gz.lp.system.api.model.LoginUser;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/member")
public class MemberController {

    @Autowired
    private MemberService memberService;

    @Autowired
    private PointsLogService pointsLogService;

    /**
     * Used only by login, to issue the token returned alongside the member.
     */
    @Autowired
    private TokenService tokenService;

    @Autowired
    private MemberRentProductService memberRentProductService;

    /**
     * 小程序登录
     * @param vo
     * @return
     */
    @PostMapping("/appletLogin")
    public R login(@RequestBody LoginBody vo){

        MemberInfo memberInfo = memberService.login(vo);
        LoginUser loginUser = new LoginUser();
        // The LoginUser is flagged with isApplet 1 and carries the same MemberInfo that goes into
        // the response, so the token and the reply describe one member.
        loginUser.setIsApplet(1);
        loginUser.setMember(memberInfo);
        // The reply is a map with exactly two keys: info holds the member and token holds the
        // issued token.
        Map<String,Object> result = new HashMap<>(2);
        result.put("info",memberInfo);
        result.put("token",tokenService.createToken(loginUser));
        return R.success(result);
    }

    /**
     * 获取会员信息
     * @return
     */
    @PostMapping("/getMemberInfo")
    @InnerAuth
    public R getMemberInfo(){
        return R.success(memberService.getMemberInfo());
    }

    /**
     * 我的套餐
     * @param param
     * @return
     */
    @PostMapping("/myPackage")
    @InnerAuth
    public R<MyPackageRespVo> getMyPackage(@RequestBody TypeParam param){
        return R.success(memberRentProductService.getMyPackage(param));
    }



    /**
     * 分页查询成员列表
     * @param vo
     * @return
     */
    @PostMapping
    public R<Page<MemberPageRespVo>> queryByPage(@RequestBody MemberPageVo vo){
        // The mapping gives no path of its own, so this handler answers POST requests to /member
        // itself.
        return  R.success(memberService.queryByPage(vo));
    }

    /**
     * 修改会员信息
     * @param vo
     * @return
     */
    @PostMapping("/editMember")
    public R editMember(@RequestBody EditMemberVo vo){
        // The service reports problems as a string: a non-blank value is sent back as the failure
        // message, and anything else yields a plain R.ok with no data.
        String res = memberService.editMember(vo);
        if(StringUtil.isNotBlank(res)){
            return R.failed(res);
        }
        return R.ok();
    }

    /**
     *  小程序修改成员信息
     * @param  vo
     * @return
     */
    @PostMapping("/appletEditMember")
    public R appletEditMember(@RequestBody AppletEditMemberParams vo){
        // Unlike editMember, this returns the service's R unchanged, so success or failure is
        // decided entirely in the service.
        return memberService.appletEditMember(vo);
    }


    /**
     * 积分日志
     * @param vo
     * @return
     */
    @PostMapping("/pointsLog")
    @InnerAuth
    public R pointsLog(@RequestBody PointsLogListParams vo){
        return R.success(pointsLogService.getPointsLogPage(vo));
    }


    /**
     * 查询会员下级会员
     * @param vo
     * @return
     */
    @PostMapping("/juniorMember")
    public R<Page<MemberJuniorRespVo>> memberJuniorList(@RequestBody GetMemberJuniorParams vo){
        return R.success(memberService.memberJuniorList(vo));
    }

    /**
     * 获取团队成员所有的下级
     * @param vo
     * @return
     */
    @PostMapping("/juniorMemberChildren")
    public R<Page<MemberJuniorRespVo>> juniorMemberChildren(@RequestBody IdPrams vo){
        // Takes an IdPrams body rather than the paging params used by juniorMember, yet still
        // returns a page of junior members.
        return R.success(memberService.memberJuniorChildrenList(vo));
    }

    /**
     * 获取积分记录详情
     * @param idPrams
     * @return
     */
    @PostMapping("/getPointsRecordByUid")
    @InnerAuth
    public R getPointsRecordByUid(@RequestBody IdPrams idPrams){
        return R.success(pointsLogService.queryPointsRecordByMember(idPrams));
    }


    /**
     * 数据提报
     * @param vo
     * @return
     */
    @PostMapping("/manuallyPushData")
    public R manuallyPushData(@RequestBody QueryByIdsVo vo){
        // Only the ids from the body are passed on, and the service's own R is returned as-is.
        return memberRentProductService.manuallyPushData(vo.getIds());
    }
}

/*
 * Declares the service that links a member to the manager found by an invite code, implemented by
 * MemberJuniorServiceImpl.
 */
package gz.lp.mall.member.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.member.entity.Member;
import gz.lp.mall.member.entity.MemberJunior;

public interface MemberJuniorService extends IService<MemberJunior>{

    void bindManageMember(Member member, String inviteCode,boolean isRegister);
}

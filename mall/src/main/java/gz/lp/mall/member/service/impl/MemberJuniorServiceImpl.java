/*
 * Binds a member to a manager. The invite code is matched against Member.memberId, a MemberJunior
 * row linking the manager id to the junior id is inserted, and the member row is rewritten;
 * nothing is written when no member carries that code.
 */
package gz.lp.mall.member.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.common.core.utils.DateUtils;
import gz.lp.mall.member.entity.Member;
import gz.lp.mall.member.entity.MemberJunior;
import gz.lp.mall.member.mapper.MemberJuniorMapper;
import gz.lp.mall.member.mapper.MemberMapper;
import gz.lp.mall.member.service.MemberJuniorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberJuniorServiceImpl extends ServiceImpl<MemberJuniorMapper, MemberJunior> implements MemberJuniorService {
    @Autowired
    private MemberJuniorMapper mapper;
    @Autowired
    private MemberMapper memberMapper;

    @Override
    public void bindManageMember(Member member, String inviteCode,boolean isRegister) {
        MemberJunior junior = new MemberJunior();
        Member managerMember = memberMapper.selectOne(new LambdaQueryWrapper<>(Member.class).eq(Member::getMemberId, inviteCode));
        junior.setCreateTime(DateUtils.formatDate(DateUtils.getTime()));
        junior.setJuniorId(member.getId());
        if (managerMember != null) {
            // On registration the link is always made, but member.managerId is not set here.
            // Otherwise the link is made only if the member has no manager yet, so an existing
            // manager is never replaced.
            if (isRegister){
                junior.setMemberId(managerMember.getId());
            }else {
                if (member.getManagerId() == null) {
                    junior.setMemberId(managerMember.getId());
                    member.setManagerId(managerMember.getId());
                }
            }
            // Only a member that got a manager above is linked.
            if (junior.getMemberId() != null) {
                mapper.insert(junior);
            }
            // Runs whenever a manager was found, even if nothing on member changed.
            memberMapper.updateById(member);
        }
    }
}

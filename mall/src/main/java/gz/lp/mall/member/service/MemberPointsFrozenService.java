/*
 * Service for MemberPointsFrozen rows that adds nothing to the generic MyBatis-Plus IService
 * operations.
 */
package gz.lp.mall.member.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.member.entity.MemberPointsFrozen;

public interface MemberPointsFrozenService extends IService<MemberPointsFrozen> {
}

/*
 * Spring service for MemberPointsFrozen that only inherits ServiceImpl's generic CRUD, backed by
 * MemberPointsFrozenMapper.
 */
package gz.lp.mall.member.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.mall.member.entity.MemberPointsFrozen;
import gz.lp.mall.member.mapper.MemberPointsFrozenMapper;
import gz.lp.mall.member.service.MemberPointsFrozenService;

import org.springframework.stereotype.Service;

@Service
public class MemberPointsFrozenServiceImpl extends ServiceImpl<MemberPointsFrozenMapper, MemberPointsFrozen> implements MemberPointsFrozenService {
}

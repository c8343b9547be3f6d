/*
 * MyBatis-Plus mapper for MemberPointsFrozen rows that offers only the inherited generic CRUD
 * methods.
 */
package gz.lp.mall.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.member.entity.MemberPointsFrozen;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MemberPointsFrozenMapper extends BaseMapper<MemberPointsFrozen> {
}

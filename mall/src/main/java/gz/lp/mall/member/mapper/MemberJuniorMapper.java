/*
 * MyBatis-Plus mapper for MemberJunior rows that offers only the inherited generic CRUD methods,
 * such as insert.
 */
package gz.lp.mall.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.member.entity.MemberJunior;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MemberJuniorMapper extends BaseMapper<MemberJunior> {
}

/*
 * Maps Member rows. MPJBaseMapper adds join queries to the generic CRUD, and methods without an
 * annotation bind to mapped statements that read their arguments by the @Param names.
 */
package gz.lp.mall.member.mapper;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.member.entity.Member;
import gz.lp.mall.member.vo.GetMyStatisticsVo;
import gz.lp.system.api.domain.param.GetMemberJuniorParams;
import gz.lp.system.api.domain.vo.MemberJuniorRespVo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface MemberMapper extends MPJBaseMapper<Member> {


    Page<MemberJuniorRespVo> memberJuniorList(Page<Member> page, @Param("params") GetMemberJuniorParams params);

    /**
     * 更新会员登录信息
     * @param id 会员ID
     */
    void updateMemberLoginInfo(@Param("id") Integer id);


    /**
     * FOR UPDATE holds a row lock only until the caller's transaction ends, so under autocommit it
     * serializes nothing.
     */
    @Select("select * from member where id = #{id} for update")
    Member selectForUpdate(@Param("id") Integer id);

    GetMyStatisticsVo getMyStatistics(@Param("userId") Integer userId);
}

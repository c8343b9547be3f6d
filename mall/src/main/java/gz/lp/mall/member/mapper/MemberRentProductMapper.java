/*
 * Maps MemberRentProduct rows for the rental push flow in MemberRentProductServiceImpl: it loads
 * push candidates automatically or by id, pages them, and writes a push status back.
 */
package gz.lp.mall.member.mapper;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.member.entity.MemberRentProduct;
import gz.lp.mall.member.vo.GetManuallyPushDataVo;
import gz.lp.mall.member.vo.TodayPushDataVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MemberRentProductMapper extends MPJBaseMapper<MemberRentProduct> {
    List<TodayPushDataVo> getTodayPushData();

    IPage<TodayPushDataVo> getPageManuallyPushData(IPage<TodayPushDataVo> page, @Param("vo") GetManuallyPushDataVo getManuallyPushDataVo);

    List<TodayPushDataVo> getManuallyPushData(@Param("ids") List<Integer> ids);

    /**
     * pushStatus receives 2 for rows that pushed and 3 for rows that failed, from pushData.
     */
    Integer editPushData(@Param("ids") List<Integer> successPushData, @Param("pushStatus") Integer pushStatus);
}

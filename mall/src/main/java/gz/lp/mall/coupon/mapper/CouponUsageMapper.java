/*
 * Mapper for coupon usage records: join-capable CRUD from MPJBaseMapper, plus three custom queries
 * that return paged or filtered usage views.
 */
package gz.lp.mall.coupon.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.coupon.domain.CouponUsage;
import gz.lp.mall.coupon.vo.CouponUsageVo;
import gz.lp.mall.coupon.vo.MyUseListVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CouponUsageMapper extends MPJBaseMapper<CouponUsage>
{

    Page<CouponUsageVo> getList(Page<CouponUsage> page, QueryWrapper<CouponUsage> query);

    List<CouponUsage> getListByUserId(@Param("userId") Integer userId,@Param("couponId") Integer couponId);

    /**
     * The page argument drives MyBatis-Plus pagination, and memberId and pageType are bound by
     * name.
     */
    IPage<MyUseListVo> getMyUseList(Page<CouponUsageVo> page, @Param("memberId") Integer memberId,@Param("pageType") Integer pageType);
}

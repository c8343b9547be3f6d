/*
 * Service contract for coupons on top of MyBatis-Plus IService: admin listing, detail, create and
 * edit, plus member-side lookups of the logged-in member's unused coupons and of the coupons
 * offered for a usage scope.
 */
package gz.lp.mall.coupon.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.coupon.domain.Coupon;
import gz.lp.mall.coupon.domain.dto.CouponUsageDto;
import gz.lp.mall.coupon.param.CouponAppParam;
import gz.lp.mall.coupon.param.CouponDetailParam;
import gz.lp.mall.coupon.param.CouponListParam;
import gz.lp.mall.coupon.vo.CouponByUsageScopeVo;
import gz.lp.system.api.domain.QueryCouponByUsageScopeVo;
import gz.lp.system.api.domain.QueryMyCouponsVo;
import gz.lp.system.api.domain.RespQueryMyCouponsVo;

import java.util.List;

/**
 * 优惠券Service接口
 * 
 */
public interface CouponService extends IService<Coupon>
{

    /**
     * 查询优惠券列表
     * @param param
     * @return
     */
    Page<Coupon> getCouponList(CouponListParam param);

    /**
     * 查询优惠券详情
     * @param param
     * @return
     */
    Coupon getCouponDetail(CouponDetailParam param);

    /**
     * 新增优惠券
     * @param param
     * @return
     */
    R addCoupon(CouponAppParam param);

    /**
     * 修改优惠券
     * @param coupon
     * @return
     */
    R editCoupon(Coupon coupon);

    /**
     * 查询优惠券使用记录
     * @param couponId
     * @return
     */
    CouponUsageDto getCouponUse(Integer couponId);

    /**
     * The member is taken from the login context rather than from vo, and every match is returned
     * as a single page.
     */
    IPage<RespQueryMyCouponsVo> queryMyCoupons(QueryMyCouponsVo vo);

    /**
     * Returns active, unexpired coupons for the scope, minus those the member has used, each
     * flagged by whether the member holds one.
     */
    List<CouponByUsageScopeVo> getCouponByUsageScope(QueryCouponByUsageScopeVo vo);
}

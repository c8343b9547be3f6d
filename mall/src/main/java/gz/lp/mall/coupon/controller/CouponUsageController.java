/*
 * Exposes a user's coupon records as POST endpoints under /couponUsage for listing, claiming,
 * deleting, using and listing used ones. Every endpoint except delete returns CouponUsageService's
 * R unchanged, so the response content is decided by the service.
 */
package gz.lp.mall.coupon.controller;

import gz.lp.common.core.api.R;
import gz.lp.mall.coupon.param.CouponUsageDeleteParam;
import gz.lp.mall.coupon.param.CouponUsageListParam;
import gz.lp.mall.coupon.service.CouponUsageService;
import gz.lp.system.api.domain.QueryMyCouponsVo;
import gz.lp.system.api.domain.ReceiveCouponsVo;
import gz.lp.system.api.domain.UseCouponVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 用户优惠券 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/couponUsage")
public class CouponUsageController {

    @Autowired
    private CouponUsageService service;

    @PostMapping("/list")
    public R list(@RequestBody CouponUsageListParam param){
        return service.getList(param);
    }

    @PostMapping("/receiveCoupons")
    public R add(@RequestBody ReceiveCouponsVo couponUsage){
        // The /receiveCoupons path maps to this add method, which hands the body to claimCoupon.
        return service.claimCoupon(couponUsage);
    }

    @PostMapping("/delete")
    public R delete(@RequestBody CouponUsageDeleteParam param){
        // Here the controller builds the reply itself, mapping removeById's boolean to a bare R.ok
        // or R.failed with no message.
        return service.removeById(param.getId())?R.ok():R.failed();
    }

    @PostMapping("/use")
    public R use(@RequestBody UseCouponVo useCouponVo) {
        return service.useCoupon(useCouponVo);
    }

    @PostMapping("/useList")
    public R useList(@RequestBody QueryMyCouponsVo queryMyCouponsVo){
        return service.getMyUseList(queryMyCouponsVo);
    }

}

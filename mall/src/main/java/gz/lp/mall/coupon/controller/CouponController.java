/*
 * Exposes coupon operations as POST endpoints under /coupons, each reading a JSON body and passing
 * it to the injected CouponService. The list, detail, queryMyCoupons and getCouponByUsageScope
 * endpoints wrap the service's return value in R.success. The add and edit endpoints return the
 * service's own R unchanged, so their outcome is decided there. Detail and delete first check that
 * a body with an id arrived and otherwise answer with a failed R.
 */
package gz.lp.mall.coupon.controller;

import gz.lp.common.core.api.R;
import gz.lp.mall.coupon.domain.Coupon;
import gz.lp.mall.coupon.param.CouponAppParam;
import gz.lp.mall.coupon.param.CouponDetailParam;
import gz.lp.mall.coupon.param.CouponListParam;
import gz.lp.mall.coupon.service.CouponService;
import gz.lp.system.api.domain.QueryCouponByUsageScopeVo;
import gz.lp.system.api.domain.QueryMyCouponsVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 优惠券 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/coupons")
public class CouponController {

    @Autowired
    private CouponService service;

    @PostMapping("/list")
    public R list(@RequestBody CouponListParam param){
        return R.success(service.getCouponList(param));
    }

    @PostMapping("/detail")
    public R detail(@RequestBody CouponDetailParam param){
        // A missing body or id is rejected here, so getCouponDetail is only reached with a
        // non-null id.
        if (param != null && param.getId()!=null){
            return R.success(service.getCouponDetail(param));
        }
        return R.failed("请刷新后重试!!!");
    }

    @PostMapping("/delete")
    public R delete(@RequestBody CouponDetailParam param){
        if (param != null && param.getId()!=null) {
            // The boolean from removeById picks between the success and failure messages.
            return service.removeById(param.getId())?R.success("删除成功"):R.failed("删除失败");
        }

        return R.failed("请刷新后重试!!!");
    }

    @PostMapping("/add")
    public R add(@RequestBody CouponAppParam param){

        // No checks happen here; addCoupon receives the body as is and builds the whole response.
        return service.addCoupon(param);
    }

    @PostMapping("/edit")
    public R update(@RequestBody Coupon couponParam){
        return service.editCoupon(couponParam);
    }

    @PostMapping("/queryMyCoupons")
    public R queryMyCoupons(@RequestBody QueryMyCouponsVo queryMyCouponsVo) {
        return R.success(service.queryMyCoupons(queryMyCouponsVo));
    }

    @PostMapping("/getCouponByUsageScope")
    public R getCouponByUsageScope(@RequestBody QueryCouponByUsageScopeVo queryCouponByUsageScopeVo) {
        return R.success(service.getCouponByUsageScope(queryCouponByUsageScopeVo));
    }

}

package gz.lp.mall.coupon.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.coupon.domain.CouponUsage;
import gz.lp.mall.coupon.param.CouponUsageListParam;
import gz.lp.system.api.domain.QueryMyCouponsVo;
import gz.lp.system.api.domain.ReceiveCouponsVo;
import gz.lp.system.api.domain.UseCouponVo;

import java.util.List;

/**
 * 会员领取优惠券记录Service接口
 * 
 */
public interface CouponUsageService extends IService<CouponUsage>
{
    /**
     * 查询会员领取优惠券记录
     * @param couponUsageId
     * @param memberId
     * @return
     */
    public CouponUsage getByCouponUsageId(Integer couponUsageId,Integer memberId);


    /**
     * 查询会员领取优惠券记录列表
     * @param param
     * @return
     */
    R getList(CouponUsageListParam param);

    /**
     * 使用优惠券
     * @param vo
     * @return
     */
    R useCoupon(UseCouponVo vo);

    /**
     * 领取优惠券
     * @param vo
     * @return
     */
    R claimCoupon(ReceiveCouponsVo vo);

    R getMyUseList(QueryMyCouponsVo vo);

    /**
     * The caller passes the logged-in member id and expects at most one record per coupon
     * id.
     */
    List<CouponUsage> getCouponUse(List<Integer> couponIds,Integer memberId);
}

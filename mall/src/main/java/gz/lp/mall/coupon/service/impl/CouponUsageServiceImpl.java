/*
 * Handles members' claimed coupons: an admin listing joins usage rows with coupon and member data
 * under optional filters, a claim path locks the coupon row, rejects repeat, inactive, expired or
 * exhausted claims, then inserts an unused usage row and shifts the coupon counters, and a redeem
 * path marks an unused row as used. Other lookups return one unused row for a member, a member's
 * paged list, or all rows for given coupons, with most results wrapped in R.
 */
package gz.lp.mall.coupon.service.impl;

import com.alibaba.nacos.common.utils.StringUtils;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import gz.lp.common.core.api.R;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.coupon.domain.Coupon;
import gz.lp.mall.coupon.domain.CouponUsage;
import gz.lp.mall.coupon.mapper.CouponMapper;
import gz.lp.mall.coupon.mapper.CouponUsageMapper;
import gz.lp.mall.coupon.param.CouponUsageListParam;
import gz.lp.mall.coupon.service.CouponUsageService;
import gz.lp.mall.coupon.vo.CouponUsageVo;
import gz.lp.mall.coupon.vo.MyUseListVo;
import gz.lp.mall.member.entity.Member;
import gz.lp.system.api.domain.QueryMyCouponsVo;
import gz.lp.system.api.domain.ReceiveCouponsVo;
import gz.lp.system.api.domain.UseCouponVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CouponUsageServiceImpl extends ServiceImpl<CouponUsageMapper, CouponUsage> implements CouponUsageService {

	@Autowired
	private CouponMapper couponMapper;

	@Override
	public R getList(CouponUsageListParam param) {
		// pageNo and pageSize are unboxed with intValue, so both must be non-null.
		Page<CouponUsageVo> page = new Page<CouponUsageVo>();
		page.setCurrent(param.getPageNo().intValue());
		page.setSize(param.getPageSize().intValue());
		MPJLambdaWrapper<CouponUsage> qw = new MPJLambdaWrapper<>();
		// Each selectAs copies a joined column onto the CouponUsageVo field of the same meaning;
		// left joins keep a usage row even without a matching coupon or member, leaving those
		// fields null.
		qw.selectAs(CouponUsage::getId, CouponUsageVo::getId)
				.selectAs(Member::getMemberId,CouponUsageVo::getMemberId)
				.selectAs(Member::getNickname, CouponUsageVo::getNickname)
				.selectAs(Member::getAvatar,CouponUsageVo::getAvatar)
				.selectAs(Coupon::getCouponName, CouponUsageVo::getCouponName)
				.selectAs(Coupon::getCouponType, CouponUsageVo::getCouponType)
				.selectAs(Coupon::getFaceValue, CouponUsageVo::getFaceValue)
				.selectAs(Coupon::getDiscount, CouponUsageVo::getDiscount)
				.selectAs(Coupon::getUsageScope, CouponUsageVo::getUsageScope)
				.selectAs(Coupon::getLimitAmount, CouponUsageVo::getLimitAmount)
				.selectAs(Coupon::getCouponStatus, CouponUsageVo::getCouponStatus)
				.selectAs(CouponUsage::getPickUpTime,CouponUsageVo::getPickUpTime)
				.selectAs(CouponUsage::getIsUse, CouponUsageVo::getIsUse)
				.leftJoin(Coupon.class, Coupon::getId, CouponUsage::getCouponId)
				.leftJoin(Member.class, Member::getId, CouponUsage::getUserId);
		if(StringUtils.isNotBlank(param.getNickname())) {
			qw.like(Member::getNickname, param.getNickname());
		}
		if(StringUtils.isNotBlank(param.getCouponName())) {
			qw.like(Coupon::getCouponName,param.getCouponName());
		}
		if(param.getUsageScope() != null){
			qw.eq(Coupon::getUsageScope,param.getUsageScope());
		}
		if(param.getCouponId() != null) {
			qw.eq(CouponUsage::getCouponId,param.getCouponId());
		}
		if(param.getOrderId() != null) {
			qw.eq(CouponUsage::getOrderId,param.getOrderId());
		}
		// The pick-up time filter applies only when both bounds are present (inclusive between); a
		// single bound is ignored.
		if(param.getStartTime() != null && param.getEndTime() != null){
			qw.between(CouponUsage::getPickUpTime,param.getStartTime(),param.getEndTime());
		}
		if(param.getIsUse() != null){
			qw.eq(CouponUsage::getIsUse,param.getIsUse());
		}
		Page<CouponUsageVo> list = baseMapper.selectJoinPage(page, CouponUsageVo.class, qw);
		return R.success(list);
	}

	@Override
	public CouponUsage getByCouponUsageId(Integer couponUsageId, Integer memberId) {
		LambdaQueryWrapper<CouponUsage> queryWrapper = new LambdaQueryWrapper<>(CouponUsage.class);
		queryWrapper.eq(CouponUsage::getId, couponUsageId);
		// Only an unused row (isUse 0) owned by memberId matches; descending id plus limit 1 keeps
		// getOne to at most one row, else null.
		queryWrapper.eq(CouponUsage::getIsUse, 0);
		queryWrapper.eq(CouponUsage::getUserId, memberId);
		queryWrapper.orderByDesc(CouponUsage::getId);
		queryWrapper.last(" limit 1");
		return this.getOne(queryWrapper);
	}

	@Override
	public R useCoupon(UseCouponVo vo) {
		if(vo.getId() == null)return R.failed("核销失败,请刷新后重试!");
		// The isUse 0 condition makes a second redemption of the same id find nothing and return
		// the failure message.
		CouponUsage use = this.getOne(new LambdaQueryWrapper<CouponUsage>()
				.eq(CouponUsage::getId, vo.getId())
				.eq(CouponUsage::getIsUse, 0));
		if(use == null)return R.failed("核销失败,请刷新后重试!");
		use.setIsUse(1);
		use.setUseTime(DateUtils.getTime());
		return this.updateById(use) ? R.ok() : R.failed("核销失败,请刷新后重试!");
	}

	/**
	 * 领取接口
	 */
	@Transactional
	@Override
	public R claimCoupon(ReceiveCouponsVo vo) {
		// 先锁定优惠券行，同一优惠券的领取依次进行，下面的查重才看得到先到的领取
		Coupon coupon = couponMapper.selectByIdForUpdate((long) vo.getId());
		//判断是否领取过该优惠券
		List<CouponUsage> userCouponList = baseMapper.getListByUserId(vo.getUserId(), vo.getId());
		// Any earlier usage row for this user and coupon blocks the claim, so each user claims a
		// coupon at most once.
		if (userCouponList != null && userCouponList.size() > 0) {
			return R.failed("您已领取过该优惠券!");
		}
		// Status must be 1 and endTime must not be before now; the compareTo is a string
		// comparison, so it relies on both times sharing one sortable format.
		if (coupon == null || coupon.getCouponStatus() != 1 || coupon.getEndTime() == null
				|| coupon.getEndTime().compareTo(DateUtils.getTime()) < 0) {
			return R.failed("优惠券不存在或已失效!");
		}
		// A remaining count of zero or below means nothing is left to claim.
		if (coupon.getCouponNumber() <= 0) {
			return R.failed("优惠券已领完!");
		}
		CouponUsage couponUsage = CouponUsage.builder()
				.id(null)
				.couponId(vo.getId())
				.userId(vo.getUserId())
				.orderId(null)
				.pickUpTime(DateUtils.getTime())
				.isUse(0)
				.build();
		save(couponUsage);
		// Only id, couponNumber, useNumber and updateTime are set, so with MyBatis-Plus's default
		// null-skipping update the other columns stay as they are; e.g. couponNumber 5, useNumber
		// 2 become 4 and 3, committed together with the insert in the same transaction.
		couponMapper.updateById(Coupon.builder()
				.id(coupon.getId())
				.couponNumber(coupon.getCouponNumber() - 1)
				.useNumber(coupon.getUseNumber() + 1)
				.updateTime(DateUtils.getTime())
				.build());

		return R.success("领取成功！");
	}

	/**
	 * 我的优惠券
	 */
	@Override
	public R getMyUseList(QueryMyCouponsVo vo) {
		Page<CouponUsageVo> page = new Page<CouponUsageVo>();
		page.setCurrent(vo.getPageNum().intValue());
		page.setSize(vo.getPageSize().intValue());
		// The member id comes from the logged-in user rather than the request, so the list always
		// belongs to the caller.
		Integer memberId = SecurityUtils.getLoginUser().getMember().getId();
		Integer pageType = vo.getPageType();
		IPage<MyUseListVo> list = baseMapper.getMyUseList(page, memberId, pageType);
		return R.success(list);
	}

	/**
	 * 获得用户的优惠券
	 */

	@Override
	public List<CouponUsage> getCouponUse(List<Integer> couponId, Integer memberId) {
		QueryWrapper<CouponUsage> qw = new QueryWrapper<>();
		// Raw column names are used here instead of lambdas, so they must match the table's column
		// names.
		qw.in("coupon_id",couponId);
		qw.eq("user_id", memberId);
		return this.baseMapper.selectList(qw);
	}

}

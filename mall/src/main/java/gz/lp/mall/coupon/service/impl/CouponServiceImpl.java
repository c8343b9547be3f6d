/*
 * Serves coupon administration and member coupon views. Admin methods build QueryWrapper filters
 * or call mapper CRUD and wrap the outcome in R or a Page. Member methods join coupon rows to
 * usage rows with MPJLambdaWrapper and read the member id from SecurityUtils, so they need a
 * logged-in user with a member record. getCouponByUsageScope first selects candidate coupons, then
 * merges in that member's usage records from CouponUsageService.
 */
package gz.lp.mall.coupon.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import gz.lp.common.core.api.R;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.bean.BeanUtils;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.coupon.domain.Coupon;
import gz.lp.mall.coupon.domain.CouponUsage;
import gz.lp.mall.coupon.domain.dto.CouponUsageDto;
import gz.lp.mall.coupon.mapper.CouponMapper;
import gz.lp.mall.coupon.param.CouponAppParam;
import gz.lp.mall.coupon.param.CouponDetailParam;
import gz.lp.mall.coupon.param.CouponListParam;
import gz.lp.mall.coupon.service.CouponService;
import gz.lp.mall.coupon.service.CouponUsageService;
import gz.lp.mall.coupon.vo.CouponByUsageScopeVo;
import gz.lp.system.api.domain.QueryCouponByUsageScopeVo;
import gz.lp.system.api.domain.QueryMyCouponsVo;
import gz.lp.system.api.domain.RespQueryMyCouponsVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 优惠券 服务层处理
 * 
 */
@Service
public class CouponServiceImpl extends ServiceImpl<CouponMapper, Coupon> implements CouponService
{
    @Autowired
    private CouponMapper mapper;

    /**
     * Used only by getCouponByUsageScope, to fetch the member's usage records for the candidate
     * coupons.
     */
    @Autowired
    private CouponUsageService couponUsageService;

    @Override
    public Page<Coupon> getCouponList(CouponListParam param) {
        Page<Coupon> page = new Page<>();
        // A null pageNo or pageSize throws NullPointerException here, before any query runs.
        page.setCurrent(param.getPageNo().intValue());
        page.setSize(param.getPageSize().intValue());
        QueryWrapper<Coupon> query = new QueryWrapper<>();
        // Each filter is added only when its value is given, so an empty param lists every coupon.
        if(StrUtil.isNotBlank(param.getCouponName())) {
            query.like("coupon_name", param.getCouponName());
        }
        if(StrUtil.isNotBlank(param.getCouponType())) {
            query.eq("coupon_type", param.getCouponType());
        }
        if(StrUtil.isNotBlank(param.getUsageScope())) {
            query.eq("usage_scope", param.getUsageScope());
        }
        // The time filter needs both ends: BETWEEN keeps coupons whose start_time lies in the
        // inclusive range, and a lone bound is ignored.
        if(StrUtil.isNotBlank(param.getStartTime()) && StrUtil.isNotBlank(param.getEndTime())) {
            query.between("start_time",param.getStartTime(), param.getEndTime());
        }
        // Status is tested for null rather than blankness, so 0 is a usable filter value.
        if(param.getCouponStatus() != null) {
            query.eq("coupon_status",param.getCouponStatus());
        }
        query.orderByAsc("update_time");
        return mapper.selectPage(page,query);
    }


    @Override
    public Coupon getCouponDetail(CouponDetailParam param) {
        return mapper.selectById(param.getId());
    }


    @Override
    public R addCoupon(CouponAppParam param) {
        if(param == null) {
           return R.failed("请刷新后重试!!!");
        }
        Coupon coupon = buildCoupon(param);
        if(mapper.insert(coupon)>0) {
            return R.success("添加成功");
        }
        return R.failed("添加失败");
    }

    @Override
    public R editCoupon(Coupon coupon) {
        // updateById keys on the id, so a missing id is refused before the database is touched.
        if(coupon == null || coupon.getId() == null) {
           return R.failed("请刷新后重试!!!");
        }
        if(mapper.updateById(coupon)>0) {
            return R.success("修改成功");
        }
        return R.failed("修改失败");
    }

    /**
     * 组装优惠券对象
     * @param param
     * @return
     */
    private Coupon buildCoupon(CouponAppParam param) {
        // useNumber starts at 0 and createTime is stamped with the current time; every other field
        // is copied from param unchanged.
        return Coupon.builder()
                .couponName(param.getCouponName())
                .couponType(param.getCouponType())
                .faceValue(param.getFaceValue())
                .discount(param.getDiscount())
                .usageScope(param.getUsageScope())
                .limitAmount(param.getLimitAmount())
                .startTime(param.getStartTime())
                .endTime(param.getEndTime())
                .linkId(param.getLinkId())
                .couponNumber(param.getCouponNumber())
                .useNumber(0)
                .couponStatus(param.getCouponStatus())
                .createTime(DateUtils.getTime())
                .build();
    }

    @Override
    public CouponUsageDto getCouponUse(Integer couponId) {
        // The argument is matched against the usage record id, not the coupon id, and the row must
        // belong to the logged-in member and be unused (is_use 0); the usageId alias keeps the
        // usage id apart from the coupon id.
        MPJLambdaWrapper<Coupon> wrapper = new MPJLambdaWrapper<>(Coupon.class)
                .selectAll(Coupon.class)
                .select(CouponUsage::getUserId,CouponUsage::getUseTime,CouponUsage::getIsUse)
                .selectAs(CouponUsage::getId,"usageId")
                .innerJoin(CouponUsage.class,CouponUsage::getCouponId,Coupon::getId)
                .eq(CouponUsage::getId,couponId)
                .eq(CouponUsage::getUserId, SecurityUtils.getLoginUser().getMember().getId())
                .eq(CouponUsage::getIsUse,0);
        return mapper.selectJoinOne(CouponUsageDto.class,wrapper);
    }

    @Override
    public IPage<RespQueryMyCouponsVo> queryMyCoupons(QueryMyCouponsVo vo) {
        Integer memberId = SecurityUtils.getLoginUser().getMember().getId();
        // Keeps only coupons with status 1 whose end_time is not before now, that this member
        // holds and has not yet used; coupon id and usage id get separate aliases.
        MPJLambdaWrapper<Coupon> wrapper = new MPJLambdaWrapper<>(Coupon.class)
                .selectAs(Coupon::getId,"couponId")
                .select(Coupon::getCouponName, Coupon::getCouponType,Coupon::getFaceValue,Coupon::getDiscount,
                        Coupon::getUsageScope,Coupon::getLimitAmount,Coupon::getStartTime,Coupon::getEndTime,Coupon::getLinkId)
                .select(CouponUsage::getUserId,CouponUsage::getPickUpTime)
                .selectAs(CouponUsage::getId,"usageId")
                .innerJoin(CouponUsage.class,CouponUsage::getCouponId,Coupon::getId)
                .eq(Coupon::getCouponStatus,1)
                .ge(Coupon::getEndTime, DateUtils.getTime())
                .eq(CouponUsage::getUserId,memberId)
                .eq(CouponUsage::getIsUse,0);
        List<RespQueryMyCouponsVo> list = mapper.selectJoinList(RespQueryMyCouponsVo.class,wrapper);
        // 查询结果是列表，包装成分页对象返回
        Page<RespQueryMyCouponsVo> page = new Page<>();
        // Total is the list size, and current and size keep the Page defaults, so the caller gets
        // all matches in one page.
        page.setRecords(list);
        page.setTotal(list.size());
        return page;

    }

    @Override
    public List<CouponByUsageScopeVo> getCouponByUsageScope(QueryCouponByUsageScopeVo vo) {
       //查询符合条件优惠券
        QueryWrapper<Coupon> query = new QueryWrapper<>();
        // sourceId filters on usage_scope and is skipped when null, so all scopes are searched.
        if(vo.getSourceId() != null) {
            query.eq("usage_scope", vo.getSourceId());
        }
        query.eq("coupon_status",1);
        if(vo.getId() != null) {
           // link_id lists ids between '|' separators, and like adds % on both sides, so id 3
           // searches '%|3|%', which matches '|3|12|' but not '|13|'.
           query.like("link_id","|"+vo.getId().toString()+"|");
        }
        query.ge("end_time", DateUtils.getTime());
        List<Coupon> coupons = mapper.selectList(query);
        // With no candidate coupons, the usage lookup is skipped and an empty list is returned.
        if(coupons.size() == 0) {
            return  new ArrayList<>();
        }
        List<Integer> collect = coupons.stream().map(Coupon::getId).toList();
        Integer memberId = SecurityUtils.getLoginUser().getMember().getId();
        //查询会员领取记录
        List<CouponUsage> couponUse = couponUsageService.getCouponUse(collect, memberId);
        //组装会员领取数据
        List<CouponByUsageScopeVo> resp = coupons.stream().map(coupon-> {
            CouponByUsageScopeVo cbs = new CouponByUsageScopeVo();
            BeanUtils.copyProperties(coupon, cbs);
            // Every coupon starts as not received; the usage merge below may change it.
            cbs.setIsReceive(false);
            return cbs;
        }).collect(Collectors.toList());
        // Collectors.toMap throws IllegalStateException if two usage records share a coupon id, so
        // this relies on getCouponUse returning at most one record per coupon; keys are widened to
        // Long, and lookups use Long too.
        if(couponUse.size()>0) {
            // 按优惠券ID建立Map，提高查找效率
            Map<Long, CouponUsage> usageMap = couponUse.stream()
                    .collect(Collectors.toMap(item -> item.getCouponId().longValue(), Function.identity()));

            //领取过且使用过的直接剔除
            resp.removeIf(vo1-> {
                CouponUsage usage = usageMap.get(vo1.getId().longValue());
                // A used record drops the coupon, e.g. coupon 7 with is_use 1 vanishes; getIsUse()
                // is unboxed here, so a null value throws.
                return usage != null && usage.getIsUse() == 1;
            });
            //标记会员领取且未使用过的优惠券记录
            resp.forEach(vo2-> {
                CouponUsage usage = usageMap.get(vo2.getId().longValue());
                // After removal, any remaining record means claimed but unused: coupon 7 with
                // is_use 0 gets true, and coupon 8 with no record gets false.
                vo2.setIsReceive(usage != null);
            });
        }
        return resp;
    }

}

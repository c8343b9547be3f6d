/*
 * Handles the per-item side of store orders: each StoreOrderInfo row is one purchased item under a
 * parent StoreOrder, and these methods list items, hand them over at pickup, refund them in whole
 * or in part, and follow WeChat Pay payment and refund callbacks. At pickup, takeOrder credits
 * frozen points to the buyer, and dealIntegral may credit the buyer's manager. Each credit is
 * stored as a MemberPointsFrozen row keyed by the item id. Refund scales those rows down, while
 * backProduct and finishIntegral move what remains into spendable points and delete the rows.
 * Payment confirmation reaches orderPaySuccess from payNotify, queryOrderByOutTradeNo or
 * payOrderInfo, and dealPaySuccess then marks every item of the order paid. Item status values set
 * here are 2 after payment or a cancelled or rejected refund request, 3 after pickup, 4 after a
 * refund and 5 while a refund request is pending.
 */
package gz.lp.mall.order.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.nacos.common.utils.StringUtils;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.wechat.pay.java.service.payments.model.Transaction;
import com.wechat.pay.java.service.refund.model.RefundNotification;

import gz.lp.common.core.api.R;
import gz.lp.common.core.enums.enumeration.PointChangeTypeEnum;
import gz.lp.common.core.enums.order.OrderRefundEnum;
import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.core.utils.IdUtils;
import gz.lp.common.pay.config.CreateOrderReq;
import gz.lp.common.pay.service.WxPayService;
import gz.lp.common.pay.vo.RefundVo;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.member.entity.Member;
import gz.lp.mall.member.entity.MemberPointsFrozen;
import gz.lp.mall.member.entity.MemberRentProduct;
import gz.lp.mall.member.entity.PointsLog;
import gz.lp.mall.member.mapper.MemberMapper;
import gz.lp.mall.member.service.MemberPointsFrozenService;
import gz.lp.mall.member.service.MemberRentProductService;
import gz.lp.mall.member.service.MemberService;
import gz.lp.mall.member.service.PointsLogService;
import gz.lp.mall.order.entity.OrderRefundInfo;
import gz.lp.mall.order.entity.StoreOrder;
import gz.lp.mall.order.entity.StoreOrderInfo;
import gz.lp.mall.order.entity.params.RefundListSearchParam;
import gz.lp.mall.order.entity.params.RefundParam;
import gz.lp.mall.order.entity.vo.RefundListVo;
import gz.lp.mall.order.entity.vo.StoreOrderInfoRespVo;
import gz.lp.mall.order.mapper.StoreOrderInfoMapper;
import gz.lp.mall.order.mapper.StoreOrderMapper;
import gz.lp.mall.order.service.OrderRefundInfoService;
import gz.lp.mall.order.service.StoreOrderInfoService;
import gz.lp.system.api.domain.QueryByIdVo;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.param.StoreOrderInfoListParams;
import gz.lp.system.api.domain.param.TypeParam;
import gz.lp.system.api.domain.vo.AppletOrderInfoDetailVo;
import gz.lp.system.api.domain.vo.OrderInfoDetailVo;
import gz.lp.system.api.domain.vo.StoreOrderInfoVo;
import gz.lp.system.api.vo.RefundStatusVo;
import gz.lp.system.api.vo.RejectRefundVo;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class StoreOrderInfoServiceImpl extends ServiceImpl<StoreOrderInfoMapper, StoreOrderInfo> implements StoreOrderInfoService {
    private static final Logger log = LoggerFactory.getLogger(StoreOrderInfoServiceImpl.class);
    /**
     * This injected mapper and the inherited ServiceImpl methods such as this.getOne and
     * this.updateById both read and write StoreOrderInfo rows, and the methods below use either
     * one.
     */
    @Autowired
    private StoreOrderInfoMapper mapper;
    @Autowired
    private StoreOrderMapper storeOrderMapper;
    @Autowired
    private MemberMapper memberMapper;
    /**
     * Rental rows are keyed by the item id: takeOrder creates them through dealRentProduct, refund
     * deletes them and backProduct stamps their back time.
     */
    @Autowired
    private MemberRentProductService memberRentProductService;
    /**
     * Frozen-points records, one per credited member per item, are written at pickup, scaled down
     * by refund and deleted by finishIntegral or by a full refund.
     */
    @Autowired
    private MemberPointsFrozenService memberPointsFrozenService;
    @Autowired
    private OrderRefundInfoService orderRefundInfoService;
    /**
     * Used for every WeChat Pay interaction here: creating orders and refunds, querying payment
     * state and parsing both callback requests.
     */
    @Autowired
    private WxPayService wxPayService;
    @Autowired
    private MemberService memberService;
    @Autowired
    private PointsLogService pointsLogService;

    @Override
    public List<StoreOrderInfoVo> getVoListByOrderId(Integer orderId) {
        LambdaQueryWrapper<StoreOrderInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(StoreOrderInfo::getOrderId, orderId);
        List<StoreOrderInfo> storeOrderInfoList = mapper.selectList(lambdaQueryWrapper);
        if (storeOrderInfoList.size() < 1) {
            return null;
        }
        List<StoreOrderInfoVo> storeOrderInfoVoList = new ArrayList<>();
        for (StoreOrderInfo storeOrderInfo : storeOrderInfoList) {
            StoreOrderInfoVo storeOrderInfoVo = new StoreOrderInfoVo();
            //排除info
            BeanUtils.copyProperties(storeOrderInfo, storeOrderInfoVo, "info");
            storeOrderInfoVo.setInfo(JSON.parseObject(storeOrderInfo.getInfo(), OrderInfoDetailVo.class));
            storeOrderInfoVoList.add(storeOrderInfoVo);
        }
        return storeOrderInfoVoList;
    }


    @Override
    public Page<StoreOrderInfoRespVo> getOrderList(StoreOrderInfoListParams vo) {
        MPJLambdaWrapper<StoreOrderInfo> wrapper = new MPJLambdaWrapper<StoreOrderInfo>(StoreOrderInfo.class)
                .selectAll(StoreOrderInfo.class)
                .eq(StringUtils.isNotBlank(vo.getOrder()),StoreOrderInfo::getOrderNo,vo.getOrder())
                .eq(StringUtils.isNotBlank(vo.getCode()),StoreOrderInfo::getVerifyCode,vo.getCode())
                .eq(StringUtils.isNotBlank(vo.getPhone()),StoreOrderInfo::getUserPhone,vo.getPhone())
                .eq(StoreOrderInfo::getIsPay, 1)
                .orderByDesc(StoreOrderInfo::getCreateTime);
        if (!SecurityUtils.isAdmin(SecurityUtils.getLoginUser().getUserid())){
            wrapper.eq(StoreOrderInfo::getStoreId,SecurityUtils.getLoginUser().getSysUser().getDeptId());
        }
        return mapper.selectJoinPage(new Page<>(vo.getPageNo(), vo.getPageSize()), StoreOrderInfoRespVo.class, wrapper);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public R takeOrder(IdPrams prams) {
        StoreOrderInfo storeOrderInfo = mapper.selectById(prams.getId());
        if (storeOrderInfo != null) {
            if (storeOrderInfo.getStatus() == 5) {
                return R.failed("该商品申请退款中");
            }

            if (storeOrderInfo.getStatus() == 4) {
                return R.failed("该商品已退货");
            }

            // A non-null clerkId is the pickup marker: it is set just below and nothing in this
            // class clears it.
            if (storeOrderInfo.getClerkId() != null) {
                return R.failed("该商品已取件");
            }
            storeOrderInfo.setClerkId(SecurityUtils.getLoginUser().getSysUser().getUserId().intValue());
            storeOrderInfo.setClerkTime(new Date());
            // Pickup sets the paid flag and marks the item finished; applyRefund later refuses
            // items whose isFinish is 1.
            storeOrderInfo.setIsPay(1);
            storeOrderInfo.setStatus(3);
            storeOrderInfo.setIsFinish(1);
            if (storeOrderInfo.getProductType() != 2) {

                // The buyer is read through selectForUpdate and written back only by the
                // updateById at the end of this branch, after the frozen record, the log, the
                // manager credit and the rental handling.
                Member member = memberMapper.selectForUpdate(storeOrderInfo.getMemberId());
                // Points equal the money paid for the item, vipPrice times quantity minus the
                // coupon, and intValue cuts off the fraction. Example: vipPrice 19.90, payNum 3
                // and coupon 5.00 give 54.70, so 54 points.
                BigDecimal payPrice = storeOrderInfo.getVipPrice().multiply(BigDecimal.valueOf(storeOrderInfo.getPayNum())).subtract(storeOrderInfo.getCouponPrice());
                Integer integral = payPrice.intValue();
                // A zero or negative amount leaves frozenPoints unchanged, but the frozen record
                // and log entry below are still written with that amount.
                if (integral > 0) {
                    member.setFrozenPoints(member.getFrozenPoints() + integral);
                }

                // 创建返还积分记录
                MemberPointsFrozen mpz = new MemberPointsFrozen();
                mpz.setBackIntegral(integral);
                mpz.setMemberId(member.getId());
                mpz.setStoreOrderInfoId(storeOrderInfo.getId());
                mpz.setBuyNum(storeOrderInfo.getPayNum());
                mpz.setCreateTime(new Date());
                memberPointsFrozenService.save(mpz);

                // 记录积分
                PointsLog pointsLog = PointsLog.builder()
                        .oldPoints(member.getPoints())
                        .newPoints(member.getPoints() + integral)
                        .memberId(member.getId())
                        .changeAmount(integral)
                        .changeType(PointChangeTypeEnum.CONSUME.getCode())
                        .build();
                pointsLogService.addPointsLog(pointsLog);

                // 处理上级积分
                this.dealIntegral(storeOrderInfo);


                //处理租赁周期
                if (storeOrderInfo.getIsPeriodicity() != null && storeOrderInfo.getIsPeriodicity() == 1) {
                    DateTime date = DateUtil.date();
                    storeOrderInfo.setRentStartTime(date);
                    storeOrderInfo.setRentEndTime(DateUtil.offsetDay(date, storeOrderInfo.getPeriodicityDay()));
                    memberRentProductService.dealRentProduct(storeOrderInfo);
                }
                memberMapper.updateById(member);

            }
            // Saved for every product type, so the clerk, time, status and finish flags are stored
            // even when no points are credited.
            mapper.updateById(storeOrderInfo);

        } else {
            return R.failed();
        }
        return R.ok();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public R refund(RefundParam prams) {

        StoreOrderInfo storeOrderInfo = mapper.selectById(prams.getId());
        if (storeOrderInfo == null) {
            return R.failed("订单不存在");
        }
        int payNum = storeOrderInfo.getPayNum();
        // The running refunded quantity may not exceed payNum. Example: with payNum 3 and 2
        // already refunded, at most 1 more unit is accepted.
        if (prams.getRefundNum() + storeOrderInfo.getRefundNum() > payNum) {
            return R.failed("退款数量错误");
        }
        //退款处理
        BigDecimal refundPrice = computeRefundPrice(prams);
        // 再次部分退款用新的退款单号，否则微信视为同一笔退款
        if (storeOrderInfo.getRefundNum() > 0) {
            storeOrderInfo.setRefundOrder(IdUtils.getInstance().nextId().toString());
        }
        storeOrderInfo.setRefundNum(prams.getRefundNum() + storeOrderInfo.getRefundNum());
        storeOrderInfo.setRefundPrice(storeOrderInfo.getRefundPrice().add(refundPrice));
        //全部退完
        if (storeOrderInfo.getRefundNum().intValue() == payNum) {
            storeOrderInfo.setIsRefund(2);
        }//未退完
        else {
            storeOrderInfo.setIsRefund(1);
        }
        //退款回来积分
        storeOrderInfo.setStatus(4);
        // Returned points are based on the list price rather than vipPrice, rounded down, and
        // capped so the running backIntegral never passes the total for the whole quantity.
        // Example: price 9.99 and payNum 3 give a total of 29; refunding 1 unit gives 9 and then 2
        // units give 19, for 28 in all, which is under the cap.
        Integer backIntegral = storeOrderInfo.getPrice().multiply(BigDecimal.valueOf(prams.getRefundNum())).setScale(0, RoundingMode.DOWN).intValue();
        Integer totalIntegral = storeOrderInfo.getPrice().multiply(BigDecimal.valueOf(storeOrderInfo.getPayNum())).setScale(0, RoundingMode.DOWN).intValue();
        if (storeOrderInfo.getBackIntegral() + backIntegral > totalIntegral) {
            backIntegral = totalIntegral - storeOrderInfo.getBackIntegral();
        }
        storeOrderInfo.setBackIntegral(storeOrderInfo.getBackIntegral() + backIntegral);
        this.updateById(storeOrderInfo);
        //更新返回积分记录：取件时记下的每条冻结积分（买家、上级）按退款数量占未退数量的比例扣回，未取件则没有记录
        int leftNum = payNum - storeOrderInfo.getRefundNum() + prams.getRefundNum();
        for (MemberPointsFrozen mpz : memberPointsFrozenService.list(new LambdaQueryWrapper<MemberPointsFrozen>()
                .eq(MemberPointsFrozen::getStoreOrderInfoId, storeOrderInfo.getId()))) {
            int back = mpz.getBackIntegral() * prams.getRefundNum() / leftNum;
            Member member = memberMapper.selectForUpdate(mpz.getMemberId());
            member.setFrozenPoints(member.getFrozenPoints() - back);
            memberMapper.updateById(member);
            mpz.setBackIntegral(mpz.getBackIntegral() - back);
            memberPointsFrozenService.updateById(mpz);
        }
        // A full refund deletes the now-zero records, so a later finishIntegral finds nothing to
        // release for this item.
        if (storeOrderInfo.getRefundNum().intValue() == payNum) {
            // 全部退完
            memberPointsFrozenService.remove(new LambdaUpdateWrapper<MemberPointsFrozen>()
                    .eq(MemberPointsFrozen::getStoreOrderInfoId, storeOrderInfo.getId()));
        }
        // Rental rows for the item are deleted on every refund, partial or full.
        memberRentProductService.remove(
                new LambdaUpdateWrapper<MemberRentProduct>()
                        .eq(MemberRentProduct::getOrderInfoId, storeOrderInfo.getId())
        );


        // 获取订单信息
        StoreOrder storeOrder = storeOrderMapper.selectById(storeOrderInfo.getOrderId());
        // 记录退款并调用微信退款接口
        OrderRefundInfo orderRefundInfo = new OrderRefundInfo();
        orderRefundInfo.setRefundPrice(refundPrice);
        orderRefundInfo.setStoreOrderInfoId(storeOrderInfo.getId());
        orderRefundInfo.setOperId(SecurityUtils.getLoginUser().getUserid().intValue());
        orderRefundInfo.setCreateTime(new Date());
        orderRefundInfo.setRefundNum(prams.getRefundNum());
        orderRefundInfoService.save(orderRefundInfo);
        // 调用微信退款API
        RefundVo refundVo = new RefundVo();
        refundVo.setOutTradeNo(storeOrderInfo.getOrderNo());
        // Sent as the out-refund number; refundNotify later finds the item by this same value.
        refundVo.setOutRefundNo(storeOrderInfo.getRefundOrder());
        refundVo.setRefundAmount(refundPrice);
        refundVo.setTotalAmount(storeOrder.getPayPrice());
        R refund = wxPayService.createRefund(refundVo);
        if (refund.getCode() != R.SUCCESS) {
            // Marking the transaction rollback-only undoes every database write above while still
            // letting the method return a failure result instead of throwing.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return R.failed(refund.getMsg());
        }

        return R.ok();
    }

    @Override
    public BigDecimal computeRefundPrice(RefundParam params) {

        StoreOrderInfo storeOrderInfo = mapper.selectById(params.getId());
        if (params.getRefundNum() + storeOrderInfo.getRefundNum() > storeOrderInfo.getPayNum()) {
            throw new ServiceException("退货数量错误");
        } else if (params.getRefundNum() + storeOrderInfo.getRefundNum() == storeOrderInfo.getPayNum()){
            return storeOrderInfo.getVipPrice()
                    .multiply(new BigDecimal(storeOrderInfo.getPayNum()))
                    .subtract(storeOrderInfo.getCouponPrice())
                    .subtract(storeOrderInfo.getRefundPrice());
        }else {
            BigDecimal couponPriceUnit = storeOrderInfo.getCouponPrice().divide(new BigDecimal(storeOrderInfo.getPayNum()), 2, RoundingMode.HALF_UP);
            return new BigDecimal(params.getRefundNum()).multiply(storeOrderInfo.getVipPrice().subtract(couponPriceUnit));
        }
    }


    /**
     * Credits the buyer's manager with giveIntegral × payNum frozen points. This happens only when
     * giveIntegral is positive, the item is periodic, the manager id is positive and
     * hasRentProduct reports that the manager rents the same product. The credit is written at
     * once and stored as its own frozen record for this item, so refund and finishIntegral handle
     * it like the buyer's record. Example: giveIntegral 5 and payNum 3 add 15 frozen points.
     */
    private void dealIntegral(StoreOrderInfo storeOrderInfo) {
        if (storeOrderInfo.getGiveIntegral() > 0 && storeOrderInfo.getIsPeriodicity() != null && storeOrderInfo.getIsPeriodicity() == 1) {
            Member member = memberMapper.selectById(storeOrderInfo.getMemberId());
            if (member.getManagerId() != null && member.getManagerId() > 0 && memberRentProductService.hasRentProduct(member.getManagerId(),storeOrderInfo.getProductId())) {
                Member manager = memberMapper.selectForUpdate(member.getManagerId());
                Integer originIntegral = manager.getFrozenPoints();
                manager.setFrozenPoints(manager.getFrozenPoints() + storeOrderInfo.getGiveIntegral() * storeOrderInfo.getPayNum());
                memberMapper.updateById(manager);
                // 创建返还积分记录
                MemberPointsFrozen mpz = new MemberPointsFrozen();
                mpz.setBackIntegral(storeOrderInfo.getGiveIntegral() * storeOrderInfo.getPayNum());
                mpz.setMemberId(manager.getId());
                mpz.setStoreOrderInfoId(storeOrderInfo.getId());
                mpz.setBuyNum(storeOrderInfo.getPayNum());
                mpz.setCreateTime(new Date());
                memberPointsFrozenService.save(mpz);
                // 记录积分
                PointsLog pointsLog = PointsLog.builder()
                        .oldPoints(manager.getPoints())
                        .newPoints(manager.getPoints() + storeOrderInfo.getGiveIntegral())
                        .memberId(manager.getId())
                        .changeAmount(storeOrderInfo.getGiveIntegral())
                        .changeType(PointChangeTypeEnum.SHARE.getCode())
                        .build();
                pointsLogService.addPointsLog(pointsLog);
                log.info("用户{}下级{}给他赚取积分{}，已存入冻结积分，原冻结积分{}，现冻结积分{}", manager.getId(), member.getId(), storeOrderInfo.getGiveIntegral(), originIntegral, manager.getFrozenPoints());

            }
        }
    }

    @Override
    public StoreOrderInfoRespVo getDetail(IdPrams vo) {
        MPJLambdaWrapper<StoreOrderInfo> wrapper = new MPJLambdaWrapper<StoreOrderInfo>(StoreOrderInfo.class)
                .selectAll(StoreOrderInfo.class)
                .eq(StoreOrderInfo::getId, vo.getId());
        if (!SecurityUtils.isAdmin(SecurityUtils.getLoginUser().getUserid())){
            wrapper.eq(StoreOrderInfo::getStoreId,SecurityUtils.getLoginUser().getSysUser().getDeptId());
        }
        return mapper.selectJoinOne(StoreOrderInfoRespVo.class, wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public R backProduct(IdPrams vo) {
        StoreOrderInfo storeOrderInfo = mapper.selectById(vo.getId());
        if (storeOrderInfo == null) {
            return R.failed("商品不存在");
        }
        if (storeOrderInfo.getIsBack() == 1) {
            return R.failed("该商品已退货");
        }
        if (storeOrderInfo.getIsRefund() > 0) {
            return R.failed("该商品已退款");
        }

        if (storeOrderInfo.getIsPeriodicity() != null && storeOrderInfo.getIsPeriodicity() == 1 && storeOrderInfo.getProductType() == 1) {
            storeOrderInfo.setIsBack(1);
            storeOrderInfo.setIsFinish(1);
            memberRentProductService.update(new LambdaUpdateWrapper<MemberRentProduct>()
                    .eq(MemberRentProduct::getOrderInfoId, storeOrderInfo.getId())
                    .set(MemberRentProduct::getBackTime, new Date()));
            if (mapper.updateById(storeOrderInfo) > 0) {
                // Called on this instance, so finishIntegral runs inside this transaction, and a
                // failure there also rolls back the flags and the back time.
                finishIntegral(storeOrderInfo.getId());
                return R.ok();
            }
        } else {
            return R.failed("该商品不是周期商品，不能进行该操作");
        }
        return R.failed();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void finishIntegral(Integer orderInfoId) {
        // 获取与订单信息关联的积分冻结记录
        List<MemberPointsFrozen> mpz = memberPointsFrozenService.list(new LambdaQueryWrapper<MemberPointsFrozen>()
                .eq(MemberPointsFrozen::getStoreOrderInfoId, orderInfoId));

        // 遍历每一条冻结积分记录
        for (MemberPointsFrozen memberPointsFrozen : mpz) {
            // 获取对应的会员信息
            Member member = memberMapper.selectForUpdate(memberPointsFrozen.getMemberId());
            Integer integral = memberPointsFrozen.getBackIntegral();
            // 将冻结积分解冻
            member.setFrozenPoints(member.getFrozenPoints() - integral);
            member.setPoints(member.getPoints() + integral);
            memberMapper.updateById(member);

            // 记录日志
            log.info("用户{}归还商品，获取积分{}，已从冻结积分扣除，现冻结积分{}", member.getId(), integral, member.getFrozenPoints());
        }

        // 删除已处理的冻结积分记录
        memberPointsFrozenService.removeBatchByIds(mpz);
    }

    @Override
    public Page<AppletOrderInfoDetailVo> getMyOrderList(TypeParam vo) {
        MPJLambdaWrapper<StoreOrderInfo> wrapper = new MPJLambdaWrapper<StoreOrderInfo>(StoreOrderInfo.class)
                .selectAll(StoreOrderInfo.class)
                .selectAs(StoreOrderInfo::getId, AppletOrderInfoDetailVo::getOrderId)
                .eq(StoreOrderInfo::getMemberId, SecurityUtils.getLoginUser().getMember().getId())
                .orderByDesc(StoreOrderInfo::getCreateTime);
        if (StringUtils.isNotBlank(vo.getKeyWord())) {
            wrapper.and(i -> i.like(StoreOrderInfo::getProductName, vo.getKeyWord()).or().like(StoreOrderInfo::getSpecValue, vo.getKeyWord()));
        }
        if (vo.getTypeId() > 0) {
            wrapper.eq(StoreOrderInfo::getStatus, vo.getTypeId());
        }
        Page<AppletOrderInfoDetailVo> appletOrderInfoDetailVoPage = mapper.selectJoinPage(new Page<>(vo.getPageNo(),
                vo.getPageSize()), AppletOrderInfoDetailVo.class, wrapper);
        // 核销码只在待取件状态下返回
        appletOrderInfoDetailVoPage.getRecords().forEach(appletOrderInfoDetailVo -> {
            if (appletOrderInfoDetailVo.getStatus() != 2) {
                appletOrderInfoDetailVo.setVerifyCode("");
            }
        });
        return appletOrderInfoDetailVoPage;
    }

    @Override
    public R payOrderInfo(Integer id) {
        if (id == null) {
            throw new ServiceException("参数异常");
        }
        StoreOrderInfo storeOrderInfo = this.getOne(new LambdaQueryWrapper<>(StoreOrderInfo.class)
                .eq(StoreOrderInfo::getId, id)
                .eq(StoreOrderInfo::getMemberId, SecurityUtils.getLoginUser().getMember().getId()));

        if (storeOrderInfo == null) {
            throw new ServiceException("订单不存在");
        }

        R payOrderInfo = wxPayService.queryOrderByOutTradeNo(storeOrderInfo.getOrderNo());
        LinkedHashMap<String, Object> res = (LinkedHashMap<String, Object>) payOrderInfo.getData();
        if (payOrderInfo.getCode() == R.SUCCESS && !res.isEmpty() && "支付成功".equals(res.get("msg"))) {
            this.orderPaySuccess(storeOrderInfo.getOrderNo(), res);
            return R.failed("订单已支付，清刷新后重试");
        }
        // 未支付时生成新订单号重新下单
        String orderNo = IdUtils.getInstance().nextId().toString();
        StoreOrder storeOrder = storeOrderMapper.selectOne(new LambdaQueryWrapper<StoreOrder>().eq(StoreOrder::getId, storeOrderInfo.getOrderId()));
        StoreOrder newOrder = new StoreOrder();
        BeanUtils.copyProperties(storeOrder, newOrder);
        // Clearing the id makes insert create a new row; the id read from newOrder after the
        // insert then links the item to it.
        newOrder.setId(null);
        newOrder.setOrderId(orderNo);
        newOrder.setTotalNum(storeOrderInfo.getPayNum());
        // The new order is priced for this item only: the total is list price × payNum, and the
        // pay price is vipPrice × payNum minus the coupon.
        newOrder.setTotalPrice(storeOrderInfo.getPrice().multiply(new BigDecimal(storeOrderInfo.getPayNum())));
        newOrder.setPayPrice(storeOrderInfo.getVipPrice().multiply(new BigDecimal(storeOrderInfo.getPayNum())).subtract(storeOrderInfo.getCouponPrice()));
        storeOrderMapper.insert(newOrder);
        storeOrderInfo.setOrderId(newOrder.getId());
        storeOrderInfo.setOrderNo(orderNo);
        CreateOrderReq createOrderReq = new CreateOrderReq();
        // WeChat amounts are in cents. Example: 54.70 becomes 5470, and intValue drops any digits
        // beyond two decimals.
        createOrderReq.setTotal(newOrder.getPayPrice().multiply(new BigDecimal(100)).intValue());
        createOrderReq.setWxOpenId(SecurityUtils.getLoginUser().getMember().getOpenId());
        createOrderReq.setDescription(storeOrderInfo.getProductName() + "商品购买");
        createOrderReq.setOutTradeNo(orderNo);
        // The item is saved with the new number before WeChat is called, so the payment callback
        // for that number can find the item by order_no.
        mapper.updateById(storeOrderInfo);
        return wxPayService.createOrder(createOrderReq);
    }

    @Override
    public String payNotify(HttpServletRequest request) {
        Transaction transaction = wxPayService.payNotify(request);
        Map<String, String> returnMap = new HashMap<>(2);
        returnMap.put("code", "FAIL");
        returnMap.put("message", "失败");

        if (Transaction.TradeStateEnum.SUCCESS == transaction.getTradeState()) {
            String outTradeNo = transaction.getOutTradeNo();
            // The false flag makes selectOne take the first of several matching rows instead of
            // throwing.
            StoreOrderInfo storeOrderInfo = mapper
                    .selectOne(new QueryWrapper<StoreOrderInfo>()
                            .eq("order_no", outTradeNo), false);
            if (storeOrderInfo != null) {
                // 订单及其全部商品标记已支付
                this.orderPaySuccess(transaction.getOutTradeNo(), Map.of("success_time", transaction.getSuccessTime()));
                log.info(storeOrderInfo.getOrderId() + "支付成功时间" + transaction.getSuccessTime());
            }
            returnMap.put("code", "SUCCESS");
            returnMap.put("message", "成功");
            return JSONObject.toJSONString(returnMap);
        } else {
            return JSONObject.toJSONString(returnMap);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void orderPaySuccess(String orderNo, Map<String, Object> payRes) {
        if (StringUtils.isNotBlank(orderNo)) {
            StoreOrder storeOrder = storeOrderMapper.selectOne(new LambdaQueryWrapper<StoreOrder>()
                    .eq(StoreOrder::getOrderId, orderNo)
            );
            if (ObjectUtil.isNotEmpty(storeOrder)) {
                // 如果订单未支付，更新支付状态
                if (storeOrder.getPaid() == 0) {
                    storeOrder.setPaid(1);
                    storeOrder.setPayTime(DateUtil.parse(payRes.get("success_time").toString()));
                    storeOrderMapper.updateById(storeOrder);
                }
            }
            this.dealPaySuccess(storeOrder);
        }
    }

    /**
     * 申请退款（小程序）
     */
    @Override
    public RefundStatusVo applyRefund(QueryByIdVo vo) {
        // Only the logged-in member's own item can be found, so another member's item fails like a
        // missing one.
        StoreOrderInfo storeOrderInfo = this.getOne(new LambdaQueryWrapper<>(StoreOrderInfo.class)
                .eq(StoreOrderInfo::getId, vo.getId())
                .eq(StoreOrderInfo::getMemberId, SecurityUtils.getLoginUser().getMember().getId()));
        // 查询订单是否存在：  入参订单id ，查询订单是否存在，不存在返回错误信息
        // 查询订单支付状态：  判断订单是否支付且未完成，否则返回错误信息
        // 校验退款状态：    只有未申请、已拒绝或已取消申请的订单才能申请退款
        if(storeOrderInfo == null || storeOrderInfo.getIsPay() <= 0 || storeOrderInfo.getIsFinish() == 1){

            throw new ServiceException("订单状态异常");
        }
        if (storeOrderInfo.getRefundStatus().equals(OrderRefundEnum.CANCELED.getCode()) ||
                storeOrderInfo.getRefundStatus().equals(OrderRefundEnum.NONE.getCode()) ||
                storeOrderInfo.getRefundStatus().equals(OrderRefundEnum.REJECTED.getCode())){
            // 生成退款单号，退款单号和退款状态存入订单表
            // 返回商品信息和订单信息
            storeOrderInfo.setRefundOrder(IdUtils.getInstance().nextId().toString());
            storeOrderInfo.setRefundStatus(OrderRefundEnum.APPLY.getCode());
            // Status 5 makes takeOrder refuse pickup until the request is cancelled, rejected or
            // refunded.
            storeOrderInfo.setStatus(5);
            storeOrderInfo.setRefundApplyTime(new Date());
            this.updateById(storeOrderInfo);

            return buildRefundStatusVo(storeOrderInfo);
        } else {
            throw new ServiceException("订单退款申请状态异常");
        }
    }

    @Override
    public RefundStatusVo cancelRefund(QueryByIdVo vo) {
        // 查询订单是否存在：  入参订单id ，查询订单是否存在，不存在返回错误信息
        // 查询订单退款状态：  根据订单id，查询订单退款状态，判断是否存在申请，
        // 退款状态值等于2 代表已申请 只有存在退款申请才能取消申请
        StoreOrderInfo storeOrderInfo = this.getOne(new LambdaQueryWrapper<>(StoreOrderInfo.class)
                .eq(StoreOrderInfo::getId, vo.getId())
                .eq(StoreOrderInfo::getMemberId, SecurityUtils.getLoginUser().getMember().getId()));
        // The item must belong to the logged-in member, be paid and be in the APPLY state; a
        // missing item, another member's item or any other state throws.
        if (storeOrderInfo != null && storeOrderInfo.getIsPay() >= 1 && storeOrderInfo.getRefundStatus().equals(OrderRefundEnum.APPLY.getCode())){
            // 退款状态改为用户取消申请，订单状态恢复为 2
            storeOrderInfo.setRefundStatus(OrderRefundEnum.CANCELED.getCode());
            storeOrderInfo.setRefundCancelTime(new Date());
            // Status goes back to 2, so pickup is possible again, and the CANCELED state lets
            // applyRefund accept a new request.
            storeOrderInfo.setStatus(2);
        } else {
            throw new ServiceException("订单不存在或退款状态异常");
        }
        this.updateById(storeOrderInfo);
        // 返回商品详细信息 和 订单详细信息
        return buildRefundStatusVo(storeOrderInfo);
    }

    @Override
    public RefundStatusVo getRefundInfo(QueryByIdVo vo) {
        // 判断订单是否存在 入参 订单id 查询数据库 判断订单是否存在 不存在返回错误信息
        StoreOrderInfo storeOrderInfo = this.getOne(new LambdaQueryWrapper<>(StoreOrderInfo.class)
                .eq(StoreOrderInfo::getId, vo.getId())
                .eq(StoreOrderInfo::getMemberId, SecurityUtils.getLoginUser().getMember().getId()));
        // Items with status 0 are rejected along with missing or foreign ones; every other status
        // returns the snapshot from buildRefundStatusVo.
        if (storeOrderInfo == null || storeOrderInfo.getStatus() == 0){
            throw new ServiceException("订单不存在或退款状态异常");
        }
        // 返回 商品详细 和订单信息
        return buildRefundStatusVo(storeOrderInfo);
    }

    /**
     * 拒绝退款
     */
    @Override
    public R RejectRefund(RejectRefundVo vo) {
        // 校验参数
        if (vo.getId() == null || vo.getRefundReason() == null){
            throw new ServiceException("参数异常");
        }
        // This admin action loads the item by id alone, without the member filter that the
        // applet-side methods use.
        StoreOrderInfo storeOrderInfo = this.getById(vo.getId());
        // 拒绝原因
        storeOrderInfo.setRefundReason(vo.getRefundReason());
        // 退款状态，商品恢复待取件
        storeOrderInfo.setRefundStatus(OrderRefundEnum.REJECTED.getCode());
        // REJECTED together with status 2 lets the member pick the item up or apply again through
        // applyRefund.
        storeOrderInfo.setStatus(2);
        // 拒绝时间设置为当前时间
        storeOrderInfo.setRefundReasonTime(new Date());
        return this.updateById(storeOrderInfo) ? R.ok() : R.failed();
    }

    @Override
    public String refundNotify(HttpServletRequest request) {
        log.info("-----------退款回调-----------");
        // 微信支付回调验签 更新状态
        RefundNotification refundNotification = wxPayService.refundNotify(request);
        String refundStatus = refundNotification.getRefundStatus().toString();
        String outRefundNo = refundNotification.getOutRefundNo();
        StoreOrderInfo returnGoods = this.getOne(new LambdaQueryWrapper<>(StoreOrderInfo.class)
                .eq(StoreOrderInfo::getRefundOrder, outRefundNo)
                .last("limit 1"));
        switch (refundStatus) {
            // 退款成功
            case "SUCCESS" -> {
                // 更新订单状态
                returnGoods.setIsFinish(1);
                returnGoods.setStatus(4);
                returnGoods.setRefundStatus(OrderRefundEnum.REFUNDED.getCode());

            }
            // 退款关闭、异常或处理中
            case "CLOSED", "ABNORMAL", "PROCESSING" -> {
                // 更新订单状态
                returnGoods.setRefundStatus(OrderRefundEnum.APPLY.getCode());
            }
            default -> {
            }
        }
        this.updateById(returnGoods);
        return "";
    }

    @Override
    public R queryOrderByOutTradeNo(String outTradeNo) {
        R payOrderInfo = wxPayService.queryOrderByOutTradeNo(outTradeNo);
        LinkedHashMap<String, Object> res = (LinkedHashMap<String, Object>) payOrderInfo.getData();
        if (payOrderInfo.getCode() == R.SUCCESS && !res.isEmpty() && "支付成功".equals(res.get("msg"))) {
            this.orderPaySuccess(outTradeNo, res);
        }
        return R.ok();
    }

    @Override
    public Page<RefundListVo> getRefundList(RefundListSearchParam param) {
        MPJLambdaWrapper<StoreOrderInfo> wrapper = new MPJLambdaWrapper<StoreOrderInfo>(StoreOrderInfo.class)
                .select(StoreOrderInfo::getId,StoreOrderInfo::getClerkId,StoreOrderInfo::getOrderNo, StoreOrderInfo::getRefundOrder, StoreOrderInfo::getVipPrice, StoreOrderInfo::getRefundApplyTime,StoreOrderInfo::getRefundStatus,StoreOrderInfo::getRefundReason,StoreOrderInfo::getRefundRemark,StoreOrderInfo::getProductName,StoreOrderInfo::getCouponPrice,StoreOrderInfo::getImage,StoreOrderInfo::getSpecValue, StoreOrderInfo::getPayNum,StoreOrderInfo::getPrice, StoreOrderInfo::getRefundTime)
                .innerJoin(StoreOrder.class,StoreOrder::getId,StoreOrderInfo::getOrderId)
                .select(StoreOrderInfo::getUserPhone)
                .ne(StoreOrderInfo::getRefundStatus, OrderRefundEnum.NONE.getCode())
                .eq(StringUtils.isNotBlank(param.getOrderNo()), StoreOrderInfo::getOrderNo, param.getOrderNo())
                .eq(StringUtils.isNotBlank(param.getUserPhone()), StoreOrderInfo::getUserPhone, param.getUserPhone())
                .eq(StringUtils.isNotBlank(param.getRefundOrder()), StoreOrderInfo::getRefundOrder, param.getRefundOrder())
                .eq(ObjectUtil.isNotEmpty(param.getStatus()), StoreOrderInfo::getRefundStatus, param.getStatus());
        // The apply-time range is used only when both bounds are given; a single bound is ignored.
        if(ObjectUtil.isNotEmpty(param.getStartTime()) && ObjectUtil.isNotEmpty(param.getEndTime())) {
            wrapper.between(StoreOrderInfo::getRefundApplyTime,param.getStartTime(),param.getEndTime());
        }
        wrapper.orderByDesc(StoreOrderInfo::getRefundApplyTime);
        Page<RefundListVo> page = new Page<>(param.getPageNo(),param.getPageSize());
        Page<RefundListVo> refundListVoPage = mapper.selectJoinPage(page,RefundListVo.class,wrapper);
        refundListVoPage.getRecords().forEach(item -> {
            item.setStatusText(ObjectUtil.isNull(item.getClerkId())?"代取件":"已取件");
            item.setRefundStatusText(OrderRefundEnum.fromCode(item.getRefundStatus()).getValue());
        });
        return refundListVoPage;
    }

    /**
     * 支付成功处理
     *
     * @param storeOrder 订单
     */
    @Transactional(rollbackFor = Exception.class)
    public void dealPaySuccess(StoreOrder storeOrder) {
        // Updates all items of the order in one statement keyed by orderId. Called on this
        // instance from orderPaySuccess, it runs inside that method's transaction.
        LambdaUpdateWrapper<StoreOrderInfo> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(StoreOrderInfo::getOrderId, storeOrder.getId())
                .set(StoreOrderInfo::getIsPay, 1)
                .set(StoreOrderInfo::getStatus, 2)
                .set(StoreOrderInfo::getPayTime, storeOrder.getPayTime());
        this.update(wrapper);
    }

    private RefundStatusVo buildRefundStatusVo(StoreOrderInfo storeOrderInfo) {
        // Builds the applet's refund view from the item alone. payPrice is recomputed as vipPrice
        // × payNum − coupon, price carries vipPrice rather than the list price, and refundPrice is
        // the running total refunded so far.
        RefundStatusVo refundStatusVo = new RefundStatusVo();
        refundStatusVo.setId(storeOrderInfo.getId());
        refundStatusVo.setOrderNo(storeOrderInfo.getOrderNo());
        refundStatusVo.setApplyTime(storeOrderInfo.getRefundApplyTime());
        refundStatusVo.setImage(storeOrderInfo.getImage());
        refundStatusVo.setProductName(storeOrderInfo.getProductName());
        refundStatusVo.setPayNum(storeOrderInfo.getPayNum());
        refundStatusVo.setPayPrice(storeOrderInfo.getVipPrice().multiply(BigDecimal.valueOf(storeOrderInfo.getPayNum())).subtract(storeOrderInfo.getCouponPrice()));
        refundStatusVo.setRefundReason(storeOrderInfo.getRefundReason());
        refundStatusVo.setRefundReasonTime(storeOrderInfo.getRefundReasonTime());
        refundStatusVo.setRefundTime(storeOrderInfo.getRefundTime());
        refundStatusVo.setRefundCancelTime(storeOrderInfo.getRefundCancelTime());
        refundStatusVo.setRefundStatus(storeOrderInfo.getRefundStatus());
        refundStatusVo.setProductId(storeOrderInfo.getProductId());
        refundStatusVo.setPrice(storeOrderInfo.getVipPrice());
        refundStatusVo.setSpecValue(storeOrderInfo.getSpecValue());
        refundStatusVo.setRefundPrice(storeOrderInfo.getRefundPrice());
        refundStatusVo.setStoreName(storeOrderInfo.getStoreName());
        return refundStatusVo;
    }
}

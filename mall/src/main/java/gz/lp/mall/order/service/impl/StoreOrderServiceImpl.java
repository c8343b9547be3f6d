/*
 * Runs the member checkout: a preview is built from cart rows, from one SKU, or from an earlier
 * order, priced at VIP rates and cached in Redis under "user_order:" plus a generated number.
 * Pricing reads that cache and applies per-product coupons. Order creation checks stock again and
 * recomputes prices. Then, in one programmatic transaction, it deducts stock, saves the order and
 * its detail rows, marks coupons used and clears cart rows, and afterwards it deletes the cache
 * entry. preOrder must run first, because the later steps fail once the entry is gone. A separate
 * points-purchase path saves an order, deducts stock and points, and requests a payment.
 */
package gz.lp.mall.order.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.common.core.api.R;
import gz.lp.common.core.enums.enumeration.PointChangeTypeEnum;
import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.IdUtils;
import gz.lp.common.pay.config.CreateOrderReq;
import gz.lp.common.pay.service.WxPayService;
import gz.lp.common.redis.util.RedisUtil;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.cart.entity.ShoppingCart;
import gz.lp.mall.cart.service.ShoppingCartService;
import gz.lp.mall.coupon.domain.CouponUsage;
import gz.lp.mall.coupon.domain.dto.CouponUsageDto;
import gz.lp.mall.coupon.service.CouponService;
import gz.lp.mall.coupon.service.CouponUsageService;
import gz.lp.mall.inventory.service.InventoryService;
import gz.lp.mall.member.entity.Member;
import gz.lp.mall.member.entity.PointsLog;
import gz.lp.mall.member.mapper.MemberMapper;
import gz.lp.mall.member.service.MemberRentProductService;
import gz.lp.mall.member.service.MemberService;
import gz.lp.mall.member.service.PointsLogService;
import gz.lp.mall.order.entity.StoreOrder;
import gz.lp.mall.order.entity.StoreOrderInfo;
import gz.lp.mall.order.entity.vo.GoodsInfo;
import gz.lp.mall.order.mapper.StoreOrderMapper;
import gz.lp.mall.order.service.StoreOrderInfoService;
import gz.lp.mall.order.service.StoreOrderService;
import gz.lp.mall.product.entity.GoodsSku;
import gz.lp.mall.product.service.GoodsSkuService;
import gz.lp.system.api.domain.PaymentRespVo;
import gz.lp.system.api.domain.dto.OrderInfoDto;
import gz.lp.system.api.domain.param.CouponDetail;
import gz.lp.system.api.domain.param.CreateOrderParam;
import gz.lp.system.api.domain.param.IntegralBuyParam;
import gz.lp.system.api.domain.param.OrderComputedPriceParam;
import gz.lp.system.api.domain.param.PreOrderParams;
import gz.lp.system.api.domain.vo.ComputeOrderPriceRespVo;
import gz.lp.system.api.domain.vo.OrderInfoDetailVo;
import gz.lp.system.api.domain.vo.PreOrderRespVo;
import gz.lp.system.api.domain.vo.RecordVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * <p>
 * 订单主表 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class StoreOrderServiceImpl extends ServiceImpl<StoreOrderMapper, StoreOrder> implements StoreOrderService {

    /**
     * Loads cart rows by id and member while building a preview, and deletes the purchased cart
     * rows once createOrder has saved the order.
     */
    @Autowired
    private ShoppingCartService shoppingCartService;
    @Autowired
    private StoreOrderMapper storeOrderMapper;
    @Autowired
    private StoreOrderInfoService storeOrderInfoService;
    @Autowired
    private CouponService couponService;
    @Autowired
    private TransactionTemplate transactionTemplate;
    @Autowired
    private CouponUsageService couponUsageService;
    @Autowired
    private MemberService memberService;
    @Autowired
    private MemberRentProductService memberRentProductService;
    @Autowired
    private GoodsSkuService goodsSkuService;
    /**
     * operationStock is called with "sub" to deduct stock; a false return is turned into a
     * ServiceException, which rolls back the enclosing transaction.
     */
    @Autowired
    private InventoryService inventoryService;
    @Autowired
    private WxPayService wxPayService;
    /**
     * Both paths read the member row through this mapper: integralBuy for the points balance, and
     * createOrderDetailVo to check the VIP flag for each item.
     */
    @Autowired
    private MemberMapper memberMapper;
    @Autowired
    private PointsLogService pointsLogService;

    /**
     * Sums vipPrice × payNum over every store's detail list into proTotalFee and counts the units,
     * e.g. 12.50×2 plus 5.00×1 gives 30.00 and 3 units, then caches the preview.
     */
    @Override
    public RecordVo preOrder(PreOrderParams request) {
        // 验证请求
        OrderInfoDto orderInfoVo = validatePreOrderRequest(request);
        // 统计商品金额
        BigDecimal totalPrice = orderInfoVo.getOrderDetailList().values().stream()
                .flatMap(List::stream)
                .map(e -> e.getVipPrice().multiply(new BigDecimal(e.getPayNum())))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // proTotalFee is also the amount that computedPrice compares against each coupon's
        // minimum-spend limit.
        orderInfoVo.setProTotalFee(totalPrice);
        // 统计商品数量
        int orderProNum = orderInfoVo.getOrderDetailList().values().stream()
                .flatMap(List::stream)
                .mapToInt(OrderInfoDetailVo::getPayNum)
                .sum();
        orderInfoVo.setOrderProNum(orderProNum);
        // The cached payFee equals the product total; coupon deductions appear only in the
        // response that computedPrice returns, never in this cached object.
        orderInfoVo.setPayFee(orderInfoVo.getProTotalFee());
        // 将预订单信息存入Redis
        String key = SecurityUtils.getLoginUser().getMember().getMemberId() + DateUtils.dateTimeNow() + UUID.randomUUID();
        // The stored entry gets an expiry argument of 3600; once it lapses, loadPreOrder,
        // computedOrderPrice and createOrder all fail with 预订单不存在.
        RedisUtil.set("user_order:" + key, JSONObject.toJSONString(orderInfoVo), 3600L);

        RecordVo record = new RecordVo();
        record.set("preOrderNo", key);
        // 返回预订单 preOrderNo
        return record;
    }

    /**
     * Returns the cached preview exactly as stored, with no repricing and no stock check; coupon
     * prices computed earlier are not in it.
     */
    @Override
    public PreOrderRespVo loadPreOrder(String preOrderNo) {
        // 从Redis获取预览信息
        OrderInfoDto orderInfoVo = getCachedOrderInfo(preOrderNo);
        PreOrderRespVo preOrderResponse = new PreOrderRespVo();
        preOrderResponse.setOrderInfoVo(orderInfoVo);
        return preOrderResponse;
    }

    /**
     * The coupon prices written onto detail objects here exist only on this deserialized copy and
     * are never written back to Redis, so createOrder recomputes them itself.
     */
    @Override
    public ComputeOrderPriceRespVo computedOrderPrice(OrderComputedPriceParam request) {
        // 获取预览信息
        OrderInfoDto orderInfoVo = getCachedOrderInfo(request.getPreOrderNo());
        // 计算订单价格
        return computedPrice(request, orderInfoVo);
    }

    /**
     * 计算订单最终价格
     *
     * @param request     优惠券等算费参数
     * @param orderInfo 订单详情
     * @return 返回计算后总价
     */
    private ComputeOrderPriceRespVo computedPrice(OrderComputedPriceParam request, OrderInfoDto orderInfo) {
        // couponFee is the sum of the per-item coupon prices and payFee is the product total minus
        // that sum, e.g. total 100.00 with coupons of 10.00 and 5.00 gives payFee 85.00.
        ComputeOrderPriceRespVo response = new ComputeOrderPriceRespVo();
        BigDecimal totalCouponFee = BigDecimal.ZERO;
        // 初始化所有优惠价格
        resetAllCouponPrices(orderInfo);
        // 优惠券处理
        if (request.getCouponId() != null) {
            // 一张优惠券只能用于一件商品
            if (request.getCouponId().values().stream().distinct().count() < request.getCouponId().size()) {
                // The coupon map is productId → coupon usage id; {10→5, 11→5} has one distinct
                // value for two entries, so it is rejected here.
                throw new ServiceException("同一张优惠券不能用于多件商品");
            }
            // Coupons are checked one at a time, so the first invalid coupon aborts the whole
            // computation and no partial discount is returned.
            for (Map.Entry<Integer, Integer> entry : request.getCouponId().entrySet()) {
                Integer productId = entry.getKey();
                Integer couponId = entry.getValue();
                // 验证优惠券有效性
                CouponUsageDto coupon = validateAndGetCoupon(couponId);
                // 检查最低消费门槛
                if (orderInfo.getProTotalFee().compareTo(coupon.getLimitAmount()) < 0) {
                    // The threshold is compared with the whole order's product total, not the
                    // targeted product's subtotal: a limit of 50 passes on a 60.00 order even when
                    // the coupon's product costs 10.00.
                    throw new ServiceException("订单金额未达到优惠券最低消费金额");
                }
                // 应用优惠券
                totalCouponFee = totalCouponFee.add(applyProductCoupon(orderInfo, productId, coupon));
            }
        }
        // 最终计算
        BigDecimal proTotalFee = orderInfo.getProTotalFee();
        // The product total comes from the preview and is not reduced by coupons; the response
        // reports it unchanged.
        response.setProTotalFee(proTotalFee);
        response.setPayFee(proTotalFee.subtract(totalCouponFee));
        response.setCouponFee(totalCouponFee);
        return response;
    }

    /**
     * 验证并获取优惠券信息
     */
    private CouponUsageDto validateAndGetCoupon(Integer couponId) {
        // A null, zero or negative id skips every check and ends in 无效的优惠券ID.
        if (couponId != null && couponId > 0) {
            CouponUsageDto coupon = couponService.getCouponUse(couponId);
            if (coupon == null) {
                throw new ServiceException("优惠券不存在");
            }
            // 验证优惠券属于当前用户
            Integer currentUserId = SecurityUtils.getLoginUser().getMember().getId();
            // equals is called on the current member's id, so a coupon whose userId is null fails
            // this check.
            if (!currentUserId.equals(coupon.getUserId())) {
                throw new ServiceException("此优惠券不属于当前用户");
            }
            // 验证优惠券状态
            validateCouponStatus(coupon);
            // 校验适用范围配置
            if (coupon.getUsageScope() == 2) {
                // Scope 2 is a store coupon and scope 3 a product coupon; a non-blank linkId is
                // required because applyProductCoupon searches it for the matching id.
                if (StringUtils.isBlank(coupon.getLinkId())) {
                    throw new ServiceException("门店券未配置适用门店");
                }
            } else if (coupon.getUsageScope() == 3) {
                if (StringUtils.isBlank(coupon.getLinkId())) {
                    throw new ServiceException("商品券未配置适用商品");
                }
            }
            // 检查最低消费门槛
            if (coupon.getLimitAmount().compareTo(BigDecimal.ZERO) < 0) {
                // Only negative limits are rejected; a limit of zero passes every order total in
                // computedPrice.
                throw new ServiceException("优惠券配置异常：最低消费金额无效");
            }
            return coupon;
        }
        throw new ServiceException("无效的优惠券ID");
    }

    /**
     * 初始化所有商品的优惠金额为0
     */
    private void resetAllCouponPrices(OrderInfoDto orderInfo) {
        // Zeroing every line first keeps a coupon dropped since an earlier computation from
        // leaving a stale discount, and gives buildOrderDetails a non-null couponPrice to
        // subtract.
        orderInfo.getOrderDetailList().values().stream()
                .flatMap(List::stream)
                .forEach(d -> d.setCouponPrice(BigDecimal.ZERO));
    }

    /**
     * 应用优惠券到指定商品
     */
    private BigDecimal applyProductCoupon(OrderInfoDto orderInfo, Integer productId, CouponUsageDto coupon) {
        // The lambda cannot reassign a local variable, so the running sum is held in an
        // AtomicReference; it totals every line with this productId, across all stores and SKUs.
        AtomicReference<BigDecimal> totalCouponFee = new AtomicReference<>(BigDecimal.ZERO);
        orderInfo.getOrderDetailList().values().stream()
                .flatMap(List::stream)
                .filter(item -> item.getProductId().equals(productId))
                .forEach(item -> {
                    // 门店券、商品券只用于其适用的门店、商品
                    if (coupon.getUsageScope() == 2 || coupon.getUsageScope() == 3) {
                        // Store coupons match on the line's store id and product coupons on its
                        // product id; linkId is "|"-delimited, so "|3|7|" matches 7 but not 17.
                        Integer linkedId = coupon.getUsageScope() == 2 ? item.getStoreId() : item.getProductId();
                        if (!coupon.getLinkId().contains("|" + linkedId + "|")) {
                            throw new ServiceException("此优惠券不适用于该商品");
                        }
                    }
                    // 计算优惠金额
                    if (coupon.getCouponType() == 1) { // 满减券
                        // A type 1 coupon takes its face value, capped at the line subtotal:
                        // vipPrice 20 × 2 = 40 against face 50 gives 40, and against face 15 gives
                        // 15.
                        item.setCouponPrice(item.getVipPrice()
                                .multiply(new BigDecimal(item.getPayNum()))
                                .min(coupon.getFaceValue()));
                    } else if (coupon.getCouponType() == 2) { // 折扣券
                        // discount is the percentage kept, so the reduction is subtotal × (100 −
                        // discount) / 100, e.g. 40 × 15 / 100 = 6.00; dividing by 100 always
                        // terminates, so no scale is needed.
                        item.setCouponPrice(item.getVipPrice()
                                .multiply(new BigDecimal(item.getPayNum()))
                                .multiply(BigDecimal.valueOf(100 - coupon.getDiscount()))
                                .divide(BigDecimal.valueOf(100)));
                    }
                    // Lines under any other coupon type still hold the zero set by
                    // resetAllCouponPrices, so they add nothing to the sum.
                    totalCouponFee.set(totalCouponFee.get().add(item.getCouponPrice()));
                });
        return totalCouponFee.get();
    }

    /**
     * 验证优惠券状态
     */
    private void validateCouponStatus(CouponUsageDto coupon) {
        // The checks run in order (already used, disabled, not yet started, expired) and the first
        // failure ends validation.
        if (coupon.getIsUse() == 1) {
            throw new ServiceException("此优惠券已使用！");
        }
        if (coupon.getCouponStatus() == 0) {
            throw new ServiceException("此优惠券已失效！");
        }
        Date now = DateUtils.getNowDate();
        // Both bounds are compared with the same moment; a coupon whose start or end equals now
        // still passes.
        if (coupon.getStartTime().after(now)) {
            throw new ServiceException("优惠券未到使用时间！");
        }
        if (coupon.getEndTime().before(now)) {
            throw new ServiceException("优惠券已过期！");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public R integralBuy(IntegralBuyParam request) {
        // Looks up the SKU's price, stock and points ratio for the given store; a ratio of zero or
        // less ends in 此商品不支持积分购买.
        GoodsInfo goodsSku = goodsSkuService.getGoodsInfo(request.getSkuId(), request.getStoreId());
        if (goodsSku.getIntegralRatio() > 0) {
            // This is an early check against the loaded stock figure; operationStock below
            // performs the deduction that decides the outcome.
            if (goodsSku.getStock() < request.getNum()) {
                throw new ServiceException("商品库存不足");
            }
            // Points = price × num × integralRatio / 10, rounded half up to a whole number: 25.00
            // × 2 × 3 / 10 = 15.
            Integer integral = goodsSku.getPrice().multiply(new BigDecimal(request.getNum()))
                    .multiply(new BigDecimal(goodsSku.getIntegralRatio()))
                    .divide(BigDecimal.TEN).setScale(0, RoundingMode.HALF_UP).intValue();
            //减去积分兑换的金额
            BigDecimal payPrice = goodsSku.getPrice().multiply(new BigDecimal(request.getNum())).subtract(new BigDecimal(integral)
                    .divide(BigDecimal.TEN)).setScale(2, RoundingMode.HALF_UP);
            // The balance check and the later updateById both work on this one member object, read
            // through selectForUpdate.
            Member member = memberMapper.selectForUpdate(SecurityUtils.getLoginUser().getMember().getId());
            if (member.getPoints() < integral) {
                throw new ServiceException("积分不足");
            }
            // Hutool's snowflake string becomes the business order id, which is also used as the
            // payment out-trade number below.
            StoreOrder storeOrder = StoreOrder.builder()
                    .orderId(IdUtil.getSnowflake().nextIdStr())
                    .mid(member.getId())
                    .createTime(new Date())
                    .totalNum(request.getNum())
                    .totalPrice(payPrice)
                    .payPrice(payPrice)
                    .build();
            // The insert runs before the detail row is built because MyBatis-Plus writes the
            // generated key back into storeOrder, and the detail row uses it as orderId.
            storeOrderMapper.insert(storeOrder);
            // 扣减库存（未支付超时由定时任务按 inventoryId 还原）
            if (!inventoryService.operationStock(goodsSku.getId(), request.getNum(), "sub")) {
                // A failed deduction throws here, so the order inserted above is rolled back with
                // it.
                throw new ServiceException("商品库存不足");
            }
            // The detail row records the points used and a per-unit vipPrice of payPrice / num,
            // e.g. 48.50 / 2 = 24.25; it keeps inventoryId so the stock can be restored later.
            StoreOrderInfo storeOrderInfo = StoreOrderInfo.builder()
                    .orderId(storeOrder.getId())
                    .memberId(member.getId())
                    .productId(goodsSku.getGoodsId())
                    .createTime(new Date())
                    .updateTime(new Date())
                    .orderNo(storeOrder.getOrderId())
                    .productName(goodsSku.getGoodsName())
                    .attrValueId(goodsSku.getSkuId())
                    .image(goodsSku.getImageUrl())
                    .specValue(goodsSku.getSpecValue())
                    .price(goodsSku.getPrice())
                    .payNum(request.getNum())
                    .vipPrice(payPrice.divide(new BigDecimal(request.getNum()), 2, RoundingMode.HALF_UP))
                    .storeId(request.getStoreId())
                    .verifyCode(generateVerifyCodes())
                    .inventoryId(goodsSku.getId())
                    .useIntegral(integral)
                    .isPay(0)
                    .userName(member.getNickname())
                    .userPhone(member.getPhone())
                    .productType(2)
                    .storeName(goodsSku.getStoreName())
                    .build();
            storeOrderInfoService.save(storeOrderInfo);
            //积分减少
            Integer oldPoints = member.getPoints();
            member.setPoints(member.getPoints() - integral);
            memberMapper.updateById(member);
            //更新积分log表
            PointsLog pointsLog = PointsLog.builder()
                    .oldPoints(oldPoints)
                    .newPoints(member.getPoints())
                    .memberId(member.getId())
                    .changeAmount(integral * -1)
                    .changeType(PointChangeTypeEnum.EXCHANGE.getCode())
                    .build();
            // The log stores the change as a negative amount, e.g. −15 for the example above,
            // under the EXCHANGE change type.
            pointsLogService.addPointsLog(pointsLog);
            //订单支付
            CreateOrderReq createOrderReq = new CreateOrderReq();
            // The payment total is in cents: 48.50 × 100 = 4850. payPrice already has scale 2, so
            // intValue drops nothing.
            createOrderReq.setTotal(storeOrder.getPayPrice().multiply(new BigDecimal(100)).intValue());
            createOrderReq.setWxOpenId(SecurityUtils.getLoginUser().getMember().getOpenId());
            createOrderReq.setDescription(storeOrderInfo.getProductName() + "商品购买");
            // Using the order's snowflake id as the out-trade number links the payment back to
            // this StoreOrder.
            createOrderReq.setOutTradeNo(storeOrder.getOrderId());
            // Points and stock are already deducted inside this transaction when the payment
            // request is made.
            return wxPayService.createOrder(createOrderReq);
        }
        // Reached only when integralRatio is not positive; nothing has been written at that point.
        throw new ServiceException("此商品不支持积分购买");
    }

    @Override
    public PaymentRespVo createOrder(CreateOrderParam request) {
        // payType is overwritten to 1 whatever the caller sent; that value is used in the price
        // request and echoed in the response.
        request.setPayType(1);
        // 获取预订单信息
        OrderInfoDto orderInfoVo = getCachedOrderInfo(request.getPreOrderNo());
        // 验证商品库存
        List<RecordVo> skuRecordList = validateProductStock(orderInfoVo);
        // 设置订单价格计算请求
        OrderComputedPriceParam orderComputedPriceRequest = new OrderComputedPriceParam();
        // Collectors.toMap throws IllegalStateException if two CouponDetail entries share a
        // productId.
        if (ObjectUtil.isNotNull(request.getCouponDetail())) {
            orderComputedPriceRequest.setCouponId(request.getCouponDetail().stream()
                    .collect(Collectors.toMap(CouponDetail::getProductId, CouponDetail::getCouponId)));
        }
        orderComputedPriceRequest.setPayType(request.getPayType());
        // 计算最终价格
        ComputeOrderPriceRespVo priceResponse = computedPrice(orderComputedPriceRequest, orderInfoVo);
        // 生成订单
        String orderNo = IdUtils.getInstance().nextId().toString();
        StoreOrder storeOrder = buildStoreOrder(orderInfoVo, priceResponse, request, orderNo);
        // 生成订单明细
        List<StoreOrderInfo> storeOrderInfos = buildOrderDetails(orderInfoVo, orderNo);
        // 构建支付响应
        PaymentRespVo paymentRespVo = new PaymentRespVo();
        // 开启事务
        Boolean transactionResult = transactionTemplate.execute(status -> {
            // 会员购买后处理
            memberService.buyGoodsAfter(SecurityUtils.getLoginUser().getMember().getId(),
                    0, priceResponse.getBalance(), storeOrder.getOrderId());
            // 设置支付状态
            if (request.getPayType() == 0) {
                storeOrder.setPayTime(new Date());
            }
            //更新库存
            if (orderInfoVo.getRenew() == null) {
                // Only previews without the renew flag deduct stock; the renew path sets that flag
                // to 1.
                skuRecordList.forEach(record -> {
                    if (!inventoryService.operationStock(
                            record.getInt("inventoryId"),
                            record.getInt("num"),
                            "sub")) {
                        // Lines deducted earlier in this loop are undone by the rollback this
                        // exception triggers.
                        throw new ServiceException("更新库存失败");
                    }
                });
            }
            // 保存订单主表
            save(storeOrder);
            // 保存订单明细
            storeOrderInfos.forEach(info -> {
                // save() has filled storeOrder's generated id at this point, so each detail row
                // can be linked to it.
                info.setOrderId(storeOrder.getId());
                info.setIsPay(storeOrder.getPaid());
                info.setStatus(1);
                info.setPayTime(storeOrder.getPayTime());
                // 续租未扣库存，超时取消时也不还原
                if (orderInfoVo.getRenew() != null) {
                    // Renewals clear inventoryId so that cancellation on timeout does not add back
                    // stock that was never deducted.
                    info.setInventoryId(null);
                }
            });
            // Detail rows are inserted in one batch after the order, because each one needs the
            // order's generated id.
            storeOrderInfoService.saveBatch(storeOrderInfos);
            // 优惠券处理
            if (ObjectUtil.isNotNull(request.getCouponDetail())) {
                // Each distinct coupon usage id is marked used within the same transaction as the
                // order.
                Map<Integer, Integer> couponMap = request.getCouponDetail().stream()
                        .collect(Collectors.toMap(CouponDetail::getProductId, CouponDetail::getCouponId));
                if (CollUtil.isNotEmpty(couponMap)) {
                    couponMap.values().stream().distinct().forEach(couponId -> {
                        // An id that is null or not positive yields an empty CouponUsage, which is
                        // passed to updateById without an id.
                        CouponUsage couponUsage = handleCouponUsage(couponId);
                        couponUsageService.updateById(couponUsage);
                    });
                }
            }
            // 删除购物车
            if (CollUtil.isNotEmpty(orderInfoVo.getCartIdList())) {
                // Only cart-based previews carry cartIdList, so buy-now, again and renew previews
                // leave the cart untouched.
                shoppingCartService.deleteCartByIds(orderInfoVo.getCartIdList());
            }
            // 构建响应参数
            paymentRespVo.setId(storeOrder.getId());
            // The total is in cents, e.g. payPrice 85.00 gives 8500.
            paymentRespVo.setOutTradeNo(orderNo);
            paymentRespVo.setTotalPrice(storeOrder.getPayPrice().multiply(BigDecimal.valueOf(100)).intValue());
            return true;
        });
        // 事务执行失败处理
        if (Boolean.FALSE.equals(transactionResult)) {
            // Only an explicit false result reaches here; exceptions from the callback propagate
            // out of execute instead.
            log.error("订单创建失败，预订单号：" + request.getPreOrderNo());
            throw new ServiceException("订单生成失败");
        }
        // 删除预览信息
        RedisUtil.del("user_order:" + request.getPreOrderNo());
        // The preview is deleted only after the commit, so a later createOrder with the same
        // preOrderNo fails at getCachedOrderInfo, while a failed attempt leaves the preview in
        // place for a retry.
        paymentRespVo.setPayType(request.getPayType());
        return paymentRespVo;
    }

    /**
     * 验证预订单请求
     *
     * @param request 预订单请求参数
     * @return 返回预览订单信息
     */
    private OrderInfoDto validatePreOrderRequest(PreOrderParams request) {
        // The preview type is matched against four strings: shoppingCart, buyNow, again and renew.
        // Any other value leaves the detail map null.
        OrderInfoDto orderInfoDto = new OrderInfoDto();
        Map<Integer, List<OrderInfoDetailVo>> detailVoList = null;
        if ("shoppingCart".equals(request.getPreOrderType())) {
            detailVoList = validatePreOrderShopping(request);
            // Cart ids are deduplicated here for the cart deletion done after ordering.
            List<Integer> cartIdList = request.getShoppingCartId().stream().distinct().collect(Collectors.toList());
            orderInfoDto.setCartIdList(cartIdList);
        }
        if ("buyNow".equals(request.getPreOrderType())) {
            if (ObjectUtil.isNull(request.getProductId())) {
                throw new ServiceException("商品id不能为空");
            }
            // The SKU is found by its value-id string and goods id, and the first matching row is
            // taken.
            GoodsSku goodsSku = goodsSkuService.getOne(new LambdaQueryWrapper<>(GoodsSku.class).eq(GoodsSku::getSkuValueIds, request.getSkuValueIds())
                    .eq(GoodsSku::getGoodsId, request.getProductId()).last(" limit 1"));
            if (goodsSku == null) {
                throw new ServiceException("商品规格不存在");
            }
            // specId is replaced by the resolved SKU id before the store-specific goods info is
            // loaded.
            request.setSpecId(goodsSku.getId());
            if (ObjectUtil.isNull(request.getSpecId())) {
                throw new ServiceException("商品规格编号不能为空 [商品:" + request.getProductId() + "]");
            }
            if (ObjectUtil.isNull(request.getProductNum()) || request.getProductNum() <= 0) {
                throw new ServiceException("购买数量必须大于0 [商品:" + request.getProductId() + "]");
            }
            // Stock and price are read for the SKU at the requested store.
            GoodsInfo storeProduct = goodsSkuService.getGoodsInfo(request.getSpecId(), request.getStoreId());
            // 验证商品
            validateProduct(storeProduct, request);
            // 验证库存
            validateProductInventory(storeProduct, request.getProductNum());
            // 复制原始数据
            OrderInfoDetailVo detailVo = createOrderDetailVo(storeProduct, request.getProductNum());
            detailVo.setStoreId(request.getStoreId());
            List<OrderInfoDetailVo> detailList = new ArrayList<>();
            detailList.add(detailVo);
            // A buy-now preview holds a single store entry keyed by the request's storeId.
            detailVoList = new HashMap<>();
            detailVoList.put(request.getStoreId(), detailList);
        }
        if ("again".equals(request.getPreOrderType())) {
            detailVoList = validatePreOrderAgain(request);
            orderInfoDto.setOrderDetailList(detailVoList);
        }
        if ("renew".equals(request.getPreOrderType())) {
            // Renew uses the same rebuild as again but sets the renew flag, which makes
            // createOrder skip stock deduction and clear inventoryId.
            detailVoList = validatePreOrderAgain(request);
            orderInfoDto.setRenew(1);
        }
        orderInfoDto.setOrderDetailList(detailVoList);
        return orderInfoDto;
    }

    /**
     * 验证购物车
     *
     * @param request 订单请求参数
     * @return Map<Integer, List < OrderInfoDetailVo>> 订单详情
     */
    private Map<Integer, List<OrderInfoDetailVo>> validatePreOrderShopping(PreOrderParams request) {
        // Each cart row must belong to the current member; the built lines are then grouped into
        // one list per store id taken from the cart row.
        return request.getShoppingCartId().stream().map(cartId -> {
            if (ObjectUtil.isNull(cartId)) {
                throw new ServiceException("购物车编号不能为空");
            }
            // 验证购物车项
            ShoppingCart storeCart = shoppingCartService.getByIdAndMid(cartId, SecurityUtils.getLoginUser().getMember().getId());
            if (ObjectUtil.isNull(storeCart)) {
                throw new ServiceException(String.format("未找到购物车信息 [ 购物车ID:%d]", cartId));
            }
            // 验证商品
            GoodsInfo storeProduct = goodsSkuService.getGoodsInfo(storeCart.getSpecId(), storeCart.getStoreId());
            validateProduct(storeProduct, request);
            // 验证库存
            validateProductInventory(storeProduct, storeCart.getQuantity());
            // 复制原始数据
            OrderInfoDetailVo detailVo = createOrderDetailVo(storeProduct, storeCart.getQuantity());
            detailVo.setStoreId(storeCart.getStoreId());
            return detailVo;
        }).collect(Collectors.groupingBy(OrderInfoDetailVo::getStoreId));

    }

    /**
     * 再次购买
     *
     * @param request 订单请求参数
     * @return Map<Integer, List < OrderInfoDetailVo>> 订单详情
     */
    private Map<Integer, List<OrderInfoDetailVo>> validatePreOrderAgain(PreOrderParams request) {
        // The earlier order must have at least one detail row owned by the current member;
        // otherwise it is reported as missing.
        String orderNo = request.getOrderNo();
        if (StrUtil.isBlank(orderNo)) {
            throw new ServiceException("订单编号不能为空");
        }
        StoreOrder storeOrder = getByOrderId(orderNo);
        Integer memberId = SecurityUtils.getLoginUser().getMember().getId();
        // Ownership is counted on detail rows, matched by the order's database id and the member
        // id.
        long ownItems = storeOrderInfoService.count(new LambdaQueryWrapper<>(StoreOrderInfo.class)
                .eq(StoreOrderInfo::getOrderId, storeOrder.getId())
                .eq(StoreOrderInfo::getMemberId, memberId));
        if (ownItems <= 0) {
            throw new ServiceException("订单不存在");
        }
        return storeOrderInfoService.getVoListByOrderId(storeOrder.getId()).stream().map(e -> {
            OrderInfoDetailVo detailVo = e.getInfo();
            // 验证商品
            GoodsInfo storeProduct = goodsSkuService.getGoodsInfo(detailVo.getSpecId(), request.getStoreId());
            validateProduct(storeProduct, request);
            // 验证库存
            validateProductInventory(storeProduct, detailVo.getPayNum());
            // 复制原始数据
            OrderInfoDetailVo newDetail = createOrderDetailVo(storeProduct, detailVo.getPayNum());
            newDetail.setStoreId(e.getStoreId());
            return newDetail;
        }).collect(Collectors.groupingBy(OrderInfoDetailVo::getStoreId));
    }

    /**
     * 根据订单编号查询订单
     *
     * @param orderId 订单编号
     * @return 订单
     */
    @Override
    public StoreOrder getByOrderId(String orderId) {
        // A missing order and one marked isDel = 1 both produce the same 订单不存在 message.
        LambdaQueryWrapper<StoreOrder> lqw = Wrappers.lambdaQuery();
        lqw.eq(StoreOrder::getOrderId, orderId);
        StoreOrder storeOrder = storeOrderMapper.selectOne(lqw);
        if (ObjectUtil.isNull(storeOrder)) {
            throw new ServiceException("订单不存在");
        }
        if (storeOrder.getIsDel() == 1) {
            throw new ServiceException("订单不存在");
        }
        return storeOrder;
    }

    /**
     * 验证商品
     *
     * @param product 商品信息
     * @param request 请求参数
     */
    private void validateProduct(GoodsInfo product, PreOrderParams request) {
        // Checks run in order: missing, deleted, then off-shelf.
        if (ObjectUtil.isNull(product)) {
            throw new ServiceException("商品信息不存在，请刷新后重新选择");
        }
        if (product.getIsDelete() == 1) {
            throw new ServiceException("商品已删除，请刷新后重新选择");
        }
        if (product.getStatus() == 0) {
            throw new ServiceException("商品已下架，请刷新后重新选择");
        }
        if (product.getPeriodicityDay() > 0) {
            //判断是否有未归还的租赁商品
            if (request != null && !"renew".equals(request.getPreOrderType()) && memberRentProductService
                    .checkRentProductNoBack(SecurityUtils.getLoginUser().getMember().getId())) {
                // periodicityDay > 0 marks a rental item. Renew previews skip this check, and so
                // does a null request from validateProductStock.
                throw new ServiceException("您有一笔租赁商品未归还，请先归还再下单");
            }
        }

    }

    /**
     * 验证商品库存
     *
     * @param product 商品信息
     * @param num     购买数量
     */
    private void validateProductInventory(GoodsInfo product, Integer num) {
        // Rejects a missing product, a quantity above stock, and any quantity above 1 for a rental
        // item.
        if (ObjectUtil.isNull(product)) {
            throw new ServiceException("商品规格信息不存在，请刷新后重新选择");
        }
        if (product.getStock() < num) {
            throw new ServiceException("商品规格库存不足，请刷新后重新选择");
        }
        if (product.getPeriodicityDay() > 0) {
            if (num > 1) {
                throw new ServiceException(product.getGoodsName() + "只允许下单一件！");
            }
        }
    }

    /**
     * 创建订单详情对象
     *
     * @param product 商品信息
     * @param num     购买数量
     * @return 订单详情对象
     */
    private OrderInfoDetailVo createOrderDetailVo(GoodsInfo product, Integer num) {
        // vipPrice defaults to the list price and drops only when vipRatio > 0 and the member's
        // isVip is 1.
        OrderInfoDetailVo detailVo = new OrderInfoDetailVo();
        detailVo.setProductId(product.getGoodsId());
        detailVo.setProductName(product.getGoodsName());
        detailVo.setSpecId(product.getSkuId());
        detailVo.setInventoryId(product.getId());
        detailVo.setPrice(product.getPrice());
        detailVo.setStoreId(product.getStoreId());
        detailVo.setVipPrice(product.getPrice());
        detailVo.setStoreName(product.getStoreName());
        if (product.getVipRatio() > 0) {
            // The member row is read once for each line, so a change to VIP status is picked up at
            // every preview.
            Member member = memberMapper.selectById(SecurityUtils.getLoginUser().getMember().getId());
            if (member.getIsVip() == 1) {
                // The VIP price is price × vipRatio / 100 with no rounding, e.g. 19.99 × 85 / 100
                // = 16.9915.
                detailVo.setVipPrice(product.getPrice().multiply(new BigDecimal(product.getVipRatio()))
                        .divide(BigDecimal.valueOf(100)));
            }
        }
        detailVo.setSpecValue(product.getSpecValue());
        detailVo.setPayNum(num);
        detailVo.setIsPeriodicity(product.getPeriodicityDay() > 0 ? 1 : 0);
        detailVo.setPeriodicityDay(product.getPeriodicityDay());
        detailVo.setImage(product.getImageUrl());
        // A line takes part only when the product's scaleRatio is positive, the same condition
        // under which calculateGiveIntegral returns non-zero points.
        detailVo.setParticipate(product.getScaleRatio() > 0);
        detailVo.setPushType(product.getPushType());
        // Points to give are based on the list price × quantity, not on the VIP price.
        detailVo.setGiveIntegral(calculateGiveIntegral(product, product.getPrice()
                .multiply(BigDecimal.valueOf(num))));
        return detailVo;
    }


    /**
     * 计算赠送积分
     *
     * @param product 商品信息
     * @param price   商品价格
     * @return 赠送积分
     */
    private int calculateGiveIntegral(GoodsInfo product, BigDecimal price) {
        // Points = amount × scaleRatio / 100, rounded half up to a whole number: 59.90 × 5 / 100 =
        // 2.995, which gives 3.
        if (product.getScaleRatio() == 0) {
            return 0;
        }
        return price.multiply(new BigDecimal(product.getScaleRatio()))
                .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * 验证订单商品库存
     *
     * @param orderInfo 订单信息
     * @return 返回订单商品规格id和数量
     */
    private List<RecordVo> validateProductStock(OrderInfoDto orderInfo) {
        // Every cached line is checked again at its store (the map key) and turned into a record
        // holding the current inventoryId and quantity for deduction.
        List<RecordVo> recordList = CollUtil.newArrayList();
        orderInfo.getOrderDetailList().forEach((storeId, details) -> {
            // 验证每个商品的库存
            details.forEach(detail -> {
                GoodsInfo storeProduct = goodsSkuService.getGoodsInfo(detail.getSpecId(), storeId);
                // 验证商品
                validateProduct(storeProduct, null);
                // 验证库存
                validateProductInventory(storeProduct, detail.getPayNum());
                RecordVo record = new RecordVo();
                record.set("productId", detail.getProductId());
                record.set("num", detail.getPayNum());
                // inventoryId comes from the freshly loaded goods info, not from the cached
                // preview line.
                record.set("inventoryId", storeProduct.getId());
                record.set("attrValueId", detail.getSpecId());
                recordList.add(record);
            });
        });
        return recordList;
    }

    /**
     * 从Redis获取预览订单信息
     *
     * @param preOrderNo 预览订单编号
     * @return 订单详细信息
     */
    private OrderInfoDto getCachedOrderInfo(String preOrderNo) {
        // A missing key throws 预订单不存在; otherwise the stored JSON string is parsed back into an
        // OrderInfoDto with fastjson.
        String key = "user_order:" + preOrderNo;
        String orderJson = Optional.ofNullable(RedisUtil.get(key))
                .orElseThrow(() -> new ServiceException("预订单不存在")).toString();
        return JSON.parseObject(orderJson, OrderInfoDto.class);
    }

    /**
     * 构建订单主表
     *
     * @param orderInfoVo   订单信息
     * @param priceResponse 价格响应
     * @param request       支付请求
     * @param orderNo       订单编号
     * @return 返回订单
     */
    private StoreOrder buildStoreOrder(OrderInfoDto orderInfoVo,
                                       ComputeOrderPriceRespVo priceResponse, CreateOrderParam request, String orderNo) {
        // totalPrice is the pre-coupon product total and payPrice the post-coupon amount; paid
        // starts at 0.
        StoreOrder order = new StoreOrder();
        order.setOrderId(orderNo);
        order.setMid(SecurityUtils.getLoginUser().getMember().getId());
        order.setTotalNum(orderInfoVo.getOrderProNum());
        order.setTotalPrice(priceResponse.getProTotalFee());
        order.setPayPrice(priceResponse.getPayFee());
        order.setCreateTime(DateUtils.formatDate(DateUtils.getTime()));
        order.setPaid(0);
        return order;
    }

    /**
     * 构建订单明细
     *
     * @param orderInfoVo 订单信息
     * @param orderNo     订单编号
     * @return 返回订单明细
     */
    private List<StoreOrderInfo> buildOrderDetails(OrderInfoDto orderInfoVo, String orderNo) {
        // 生成订单明细
        return orderInfoVo.getOrderDetailList().entrySet().stream()
                .flatMap(entry -> {
                    // The store id comes from the map key rather than from the detail object.
                    Integer storeId = entry.getKey();
                    List<OrderInfoDetailVo> details = entry.getValue();
                    return details.stream().map(detail -> {
                        StoreOrderInfo info = new StoreOrderInfo();
                        info.setProductId(detail.getProductId());
                        info.setMemberId(SecurityUtils.getLoginUser().getMember().getId());
                        info.setIsPeriodicity(detail.getIsPeriodicity());
                        info.setInventoryId(detail.getInventoryId());
                        // The full detail object is stored as JSON next to the separate columns.
                        info.setInfo(JSON.toJSONString(detail));
                        info.setOrderNo(orderNo);
                        info.setIsPay(0);
                        info.setStatus(1);
                        info.setPeriodicityDay(detail.getPeriodicityDay());
                        info.setProductName(detail.getProductName());
                        info.setAttrValueId(detail.getSpecId());
                        info.setSpecValue(detail.getSpecValue());
                        info.setImage(detail.getImage());
                        info.setCouponPrice(detail.getCouponPrice());
                        info.setPrice(detail.getPrice());
                        info.setStoreId(storeId);
                        info.setStoreName(detail.getStoreName());
                        // Null point values are stored as 0.
                        info.setGiveIntegral(Optional.ofNullable(detail.getGiveIntegral()).orElse(0));
                        info.setUseIntegral(Optional.ofNullable(detail.getUseIntegral()).orElse(0));
                        // Each line gets its own verification code.
                        info.setVerifyCode(generateVerifyCodes());
                        info.setPayNum(detail.getPayNum());
                        // Falls back to the list price when no VIP price was set.
                        BigDecimal price = Optional.ofNullable(
                                detail.getVipPrice()).orElse(detail.getPrice());
                        info.setVipPrice(price);
                        // 设置实际支付金额（考虑优惠券）
                        info.setPayPrice(price.multiply(BigDecimal.valueOf(detail.getPayNum()))
                                .subtract(detail.getCouponPrice()));
                        return info;
                    });
                })
                .collect(Collectors.toList());
    }

    /**
     * 处理优惠券使用
     *
     * @param couponId 优惠券记录id
     * @return 返回领券信息
     */
    private CouponUsage handleCouponUsage(Integer couponId) {
        // The usage record is fetched by id and current member, so a record belonging to another
        // member is not found and throws.
        if (couponId != null && couponId > 0) {
            CouponUsage couponUsage = couponUsageService.getByCouponUsageId(couponId, SecurityUtils.getLoginUser().getMember().getId());
            if (couponUsage == null) {
                throw new ServiceException("优惠券记录不存在");
            }
            couponUsage.setIsUse(1);
            couponUsage.setUseTime(DateUtils.getTime());
            return couponUsage;
        }
        // An empty CouponUsage is returned for a null or non-positive id.
        return CouponUsage.builder().build();
    }

    /**
     * 生成核销码
     */
    private String generateVerifyCodes() {
        // The first 8 characters of a random UUID's canonical form are its first hex group.
        return UUID.randomUUID().toString().substring(0, 8);
    }

}

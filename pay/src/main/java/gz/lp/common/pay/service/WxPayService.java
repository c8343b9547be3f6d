/*
 * Handles WeChat Pay for a mini program: it creates JSAPI prepay orders, queries orders and
 * refunds, requests refunds, and verifies and decrypts payment and refund notifications. Each
 * operation builds a new SDK JsapiServiceExtension, RefundService or NotificationParser from the
 * one injected RSAPublicKeyConfig, and takes app id, merchant id and notify URLs from WxPayConfig.
 * Query and refund results go back wrapped in R as LinkedHashMaps with keys such as success and
 * msg. The two refund operations share fillRefundResult to turn a refund status into those keys.
 * createOrder also caches the prepay parameters in Redis under the order number.
 */
package gz.lp.common.pay.service;

import com.alibaba.fastjson2.JSONObject;
import com.wechat.pay.java.core.RSAPublicKeyConfig;
import com.wechat.pay.java.core.exception.HttpException;
import com.wechat.pay.java.core.exception.MalformedMessageException;
import com.wechat.pay.java.core.exception.ServiceException;
import com.wechat.pay.java.core.notification.NotificationParser;
import com.wechat.pay.java.core.notification.RequestParam;
import com.wechat.pay.java.service.payments.jsapi.JsapiServiceExtension;
import com.wechat.pay.java.service.payments.jsapi.model.Amount;
import com.wechat.pay.java.service.payments.jsapi.model.Payer;
import com.wechat.pay.java.service.payments.jsapi.model.PrepayRequest;
import com.wechat.pay.java.service.payments.jsapi.model.PrepayWithRequestPaymentResponse;
import com.wechat.pay.java.service.payments.jsapi.model.QueryOrderByOutTradeNoRequest;
import com.wechat.pay.java.service.payments.model.Transaction;
import com.wechat.pay.java.service.refund.RefundService;
import com.wechat.pay.java.service.refund.model.AmountReq;
import com.wechat.pay.java.service.refund.model.CreateRequest;
import com.wechat.pay.java.service.refund.model.QueryByOutRefundNoRequest;
import com.wechat.pay.java.service.refund.model.Refund;
import com.wechat.pay.java.service.refund.model.RefundNotification;
import com.wechat.pay.java.service.refund.model.Status;

import gz.lp.common.core.api.R;
import gz.lp.common.core.utils.HttpServletUtil;
import gz.lp.common.pay.config.CreateOrderReq;
import gz.lp.common.pay.config.WxPayConfig;
import gz.lp.common.pay.vo.PrepaymentVo;
import gz.lp.common.pay.vo.RefundVo;
import gz.lp.common.redis.util.RedisUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p><b> 微信支付接口 </b></p>
 *
 */
@Service
public class WxPayService {
  private static final Logger log = LoggerFactory.getLogger(WxPayService.class);
  /**
   * Supplies the app id, merchant id and the payment and refund notify URLs that are copied into
   * outgoing requests.
   */
  @Resource
  private WxPayConfig wxPayConfig;
  /**
   * Shared key configuration used to sign requests and verify responses and notifications for
   * every SDK object this class builds.
   */
  @Autowired
  private RSAPublicKeyConfig rsaPublicKeyConfig;


  /**
   * <p><b> 微信支付下单 </b></p>
   * <p>小程序下单</p>
   *
   * @param req  req
   */
  public R createOrder(CreateOrderReq req) {
    // The order number is taken from the caller and sent unchanged as out_trade_no, so it must be
    // unique per order on the merchant side.
    String orderNo = req.getOutTradeNo();
    // 单位：分
    Integer total = req.getTotal();
    //参数初始化
    JsapiServiceExtension service = new JsapiServiceExtension.Builder().config(rsaPublicKeyConfig).signType("RSA").build();
    // Declared outside the try so it can be read after the catch blocks. Every catch returns, so
    // execution only reaches the code below when the prepay call succeeded.
    PrepayWithRequestPaymentResponse response;
    try {
      PrepayRequest request = new PrepayRequest();
      request.setAppid(wxPayConfig.getAppId());
      request.setMchid(wxPayConfig.getMerchantId());
      request.setDescription(req.getDescription());
      request.setOutTradeNo(orderNo);
      request.setNotifyUrl(wxPayConfig.getPayNotifyUrl());

      Amount amount = new Amount();
      amount.setTotal(total);
      request.setAmount(amount);
      Payer payer = new Payer();
      payer.setOpenid(req.getWxOpenId());
      request.setPayer(payer);

      log.info("请求预支付下单，请求参数：{}", JSONObject.toJSONString(request));
      //调用下单方法，得到应答
      // response包含了调起支付所需的所有参数，可直接用于前端调起支付
      response = service.prepayWithRequestPayment(request);
      log.info("订单【{}】发起预支付成功，返回信息：{}", orderNo, response);
    } catch (HttpException e) {
      // 发送HTTP请求失败
      log.error("微信下单发送HTTP请求失败，错误信息：{}", e.getHttpRequest());
      // All three failure kinds give the caller the same message. The specific cause is only
      // written to the log.
      return R.failed("发起支付失败，请稍后重试");
    } catch (ServiceException e) {
      // 服务返回状态小于200或大于等于300，例如500
      log.error("微信下单服务状态错误，错误信息：{}", e.getErrorMessage());
      return R.failed("发起支付失败，请稍后重试");
    } catch (MalformedMessageException e) {
      // 服务返回成功，返回体类型不合法，或者解析返回体失败
      log.error("服务返回成功，返回体类型不合法，或者解析返回体失败，错误信息：{}", e.getMessage());
      return R.failed("发起支付失败，请稍后重试");
    }
    // 封装返回前端信息
    PrepaymentVo prepaymentVo = new PrepaymentVo();
    // These fields come from the SDK response and are the parameters the front end needs to launch
    // payment, including the signature over them.
    prepaymentVo.setPaySign(response.getPaySign());
    prepaymentVo.setNonceStr(response.getNonceStr());
    prepaymentVo.setPackageStr(response.getPackageVal());
    prepaymentVo.setSignType(response.getSignType());
    prepaymentVo.setTimeStamp(response.getTimeStamp());
    // The order number is copied from the request rather than the response, and the same value
    // becomes the Redis key below.
    prepaymentVo.setOutTradeNo(req.getOutTradeNo());
    // 支付信息以订单号为键放入redis中，失效时间为30分钟
    RedisUtil.set(req.getOutTradeNo(), prepaymentVo, 30 * 60L);
    // 返回前端调起支付所需的信息
    return R.ok(prepaymentVo, "data");
  }

  /**
   * 微信支付回调接口
   */
  @Transactional
  public synchronized Transaction payNotify(HttpServletRequest request) {
    // The method is synchronized, so only one payment notification is parsed at a time on this
    // service instance.
    log.info("------收到支付通知------");
    // 从请求头中获取验签所需参数
    // 请求的签名串
    String signature = request.getHeader("Wechatpay-Signature");
    // 随机字符串
    String nonce = request.getHeader("Wechatpay-Nonce");
    //  时间戳
    String timestamp = request.getHeader("Wechatpay-Timestamp");
    //  微信支付平台证书序列号
    String serial = request.getHeader("Wechatpay-Serial");
    // 请求签名类型
    String signType = request.getHeader("Wechatpay-Signature-Type");
    // 构建request 参数
    RequestParam requestParam = new RequestParam.Builder()
        //  微信支付平台证书序列号
        .serialNumber(serial)
        //  随机字符串
        .nonce(nonce)
        //  请求的签名串
        .signature(signature)
        //  时间戳
        .timestamp(timestamp)
        //  请求签名类型
        .signType(signType)
        //  请求报文的 HTTP 正文
        .body(HttpServletUtil.getRequestBody(request))
        .build();
    //  初始化 NotificationParser
    NotificationParser parser = new NotificationParser(rsaPublicKeyConfig);
    // parse is not wrapped in a try here. If verification, decryption or conversion throws, the
    // exception leaves this method, unlike refundNotify, which returns null.
    log.info("验签参数：{}", requestParam);
    // 验签、解密并转换成 Transaction
    Transaction transaction = parser.parse(requestParam, Transaction.class);
    log.info("验签成功！-支付回调结果：{}", transaction.toString());
    return transaction;
  }


  /**
   * 查询订单
   *
   * @param outTradeNo 商户订单号
   */
  @Transactional
  public R queryOrderByOutTradeNo(String outTradeNo) {
    // 根据商户号、商户订单号查询订单的信息
    QueryOrderByOutTradeNoRequest queryRequest = new QueryOrderByOutTradeNoRequest();
    // The lookup is keyed by merchant id plus merchant order number, not by the WeChat transaction
    // id.
    queryRequest.setMchid(wxPayConfig.getMerchantId());
    queryRequest.setOutTradeNo(outTradeNo);
    try {
      // 初始化服务对象
      JsapiServiceExtension service = new JsapiServiceExtension.Builder().config(rsaPublicKeyConfig).signType("RSA").build();
      // 请求接口
      Transaction result = service.queryOrderByOutTradeNo(queryRequest);
      // 返回的请求状态 LinkedHashMap保证插入顺序
      LinkedHashMap<String, Object> retmap = new LinkedHashMap<>();
      // For any state other than SUCCESS, such as NOTPAY or CLOSED, the map stays empty and is
      // still returned through R.ok. success_time is WeChat's success time of the transaction.
      if (Transaction.TradeStateEnum.SUCCESS == result.getTradeState()) {
        // 支付成功
        log.info("内部订单号【{}】,微信支付订单号【{}】支付成功", result.getOutTradeNo(), result.getTransactionId());
        // These keys are filled only when the trade state is SUCCESS. The success key is never set
        // to false here.
        retmap.put("out_trade_no", result.getOutTradeNo());
        retmap.put("transaction_id", result.getTransactionId());
        retmap.put("success", true);
        retmap.put("msg", "支付成功");
        retmap.put("success_time", result.getSuccessTime());
      }
      // 返回请求接口的参数
      return R.ok(retmap, "data");
    } catch (ServiceException e) {
      //API返回失败, 例如ORDER_NOT_EXISTS
      log.error("订单查询失败，返回码：{},返回信息：{}", e.getErrorCode(), e.getErrorMessage());
      // Only ServiceException is caught. An HttpException or a MalformedMessageException from the
      // query leaves this method uncaught.
      return R.failed("订单查询失败！");
    }
  }

  /**
   * <p><b> 查询退款状态 </b></p>
   *
   * @param outRefundNo 商户退款单号
   */
  public R queryRefundByOutRefundNo(String outRefundNo) {
    // These defaults (success false and a failure message) are returned unchanged when
    // fillRefundResult matches none of its four statuses.
    QueryByOutRefundNoRequest queryByOutRefundNoRequest = new QueryByOutRefundNoRequest();
    queryByOutRefundNoRequest.setOutRefundNo(outRefundNo);
    Refund refund;
    // 返回的map
    LinkedHashMap<String, Object> map = new LinkedHashMap<>();
    // The map starts with failure defaults. fillRefundResult overwrites success and msg for the
    // four statuses it knows.
    map.put("out_refund_no", outRefundNo);
    map.put("success", false);
    map.put("msg", "退款失败！");
    try {
      RefundService service = new RefundService.Builder().config(rsaPublicKeyConfig).build();
      refund = service.queryByOutRefundNo(queryByOutRefundNoRequest);
      // fillRefundResult changes the map it is given and returns the same instance, so this
      // reassignment keeps the same object.
      map = fillRefundResult(refund, map);
    } catch (ServiceException e) {
      // API返回失败, 例如ORDER_NOT_EXISTS
      log.error("退款失败！，错误信息：{}", e.getErrorMessage());
      return R.failed("退款失败！错误信息：" + e.getErrorMessage());
    } catch (Exception e) {
      log.error("服务返回成功，返回体类型不合法，或者解析返回体失败，错误信息：{}", e.getMessage());
      return R.failed("退款失败！错误信息：" + e.getMessage());
    }
    log.info("微信退款响应参数：{}", map);
    // 返回退款查询结果
    return R.ok(map, "data");
  }

  /**
   * <p><b> 申请退款 </b></p>
   *
   * @param refundVo 退款参数
   */
  public R createRefund(RefundVo refundVo) {
    // 商户订单号
    String outTradeNo = refundVo.getOutTradeNo();
    // 订单总金额、本次退款金额，单位：分
    Long totalAmount = refundVo.getTotalAmount().multiply(new BigDecimal(100)).longValue();
    Long refundAmount = refundVo.getRefundAmount().multiply(new BigDecimal(100)).longValue();
    // 商户退款单号
    String outRefundNo = refundVo.getOutRefundNo();
    // Each amount is the yuan amount times 100, truncated to a long: 12.34 becomes 1234, and
    // 12.345 also becomes 1234. They are computed before the try, so a null amount throws instead of
    // returning R.failed.
    log.info("申请退款参数，outTradeNo：{}，totalAmount：{}，outRefundNo：{}", outTradeNo, totalAmount, outRefundNo);
    // Declared before the try but only assigned and used inside it.
    Refund refund;
    // 返回的map
    LinkedHashMap<String, Object> map = new LinkedHashMap<>();
    map.put("out_trade_no", outTradeNo);
    map.put("success", false);
    map.put("msg", "退款失败！");
    // When no refund number is given, one is derived from the order, for example A1001 becomes
    // REFUND_A1001. Repeated calls without a refund number for the same order therefore send the
    // same out_refund_no.
    if (StringUtils.isEmpty(outRefundNo)) {
      outRefundNo = "REFUND_" + outTradeNo;
    }
    // This is added after the default is applied, so the map shows the refund number actually
    // sent.
    map.put("out_refund_no", outRefundNo);
    try {
      RefundService service = new RefundService.Builder().config(rsaPublicKeyConfig).build();
      CreateRequest request = new CreateRequest();
      request.setOutTradeNo(outTradeNo);
      request.setOutRefundNo(outRefundNo);
      AmountReq amount = new AmountReq();
      amount.setTotal(totalAmount);
      // Total is the order total; refund is the amount requested for this refund.
      amount.setRefund(refundAmount);
      // The currency is always CNY, and both amounts are in fen, following the conversion above.
      amount.setCurrency("CNY");
      request.setAmount(amount);
      // Refund results are also pushed to this URL, where refundNotify is meant to parse them.
      request.setNotifyUrl(wxPayConfig.getRefundNotifyUrl());

      // The returned Refund carries the initial status, often PROCESSING, so the final result may
      // only arrive later by notification or by queryRefundByOutRefundNo.
      refund = service.create(request);
      log.info("退款返回信息：{}", refund);
      map = fillRefundResult(refund, map);
    } catch (ServiceException e) {
      //API返回失败, 例如ORDER_NOT_EXISTS
      log.error("退款失败！，错误信息：{}", e.getErrorMessage());
      return R.failed("退款失败！错误信息：" + e.getErrorMessage());
    } catch (Exception e) {
      log.error("服务返回成功，返回体类型不合法，或者解析返回体失败，错误信息：{}", e.getMessage());
      return R.failed("退款失败！错误信息：" + e.getMessage());
    }
    log.info("微信退款响应参数：{}", map);
    // 返回退款结果
    return R.ok(map, "data");
  }

  // 根据退款状态填写返回的map
  private LinkedHashMap<String, Object> fillRefundResult(Refund refund, LinkedHashMap<String, Object> map) {
    // PROCESSING also sets success to true, so success means accepted or finished rather than
    // completed. A null status throws NullPointerException here, and both callers turn that into
    // R.failed.
    if (refund.getStatus().equals(Status.SUCCESS)) {
      map.put("success", true);
      map.put("msg", "退款成功！");
      map.put("transaction_id", refund.getTransactionId());
    } else if (refund.getStatus().equals(Status.ABNORMAL)) {
      map.put("success", false);
      map.put("msg", "退款失败，账户异常！");
      map.put("transaction_id", refund.getTransactionId());
    } else if (refund.getStatus().equals(Status.PROCESSING)) {
      map.put("success", true);
      map.put("msg", "正在退款中！");
      map.put("transaction_id", refund.getTransactionId());
    } else if (refund.getStatus().equals(Status.CLOSED)) {
      map.put("success", false);
      map.put("msg", "用户余额不足或者订单超过退款期限！");
      map.put("transaction_id", refund.getTransactionId());
    }
    // Any other status leaves the map as the caller built it, without transaction_id.
    return map;
  }


  /**
   * 退款通知
   */
  public RefundNotification refundNotify(HttpServletRequest request) {
    // Every exception, including a failed signature check or decryption, is caught and logged, and
    // null is returned. Callers must treat null as an unverified or unreadable notification.
    try {
      log.info("------收到退款通知------");
      //----------------------------------------
      //======签名验证，验证请求是否来自于微信======
      //----------------------------------------
      //请求的签名串
      String signature = request.getHeader("Wechatpay-Signature");
      //随机字符串
      String nonce = request.getHeader("Wechatpay-Nonce");
      //时间戳
      String timestamp = request.getHeader("Wechatpay-Timestamp");
      //微信支付平台证书序列号
      String serial = request.getHeader("Wechatpay-Serial");
      //请求签名类型
      String signType = request.getHeader("Wechatpay-Signature-Type");

      //构造 RequestParam
      RequestParam requestParam = new RequestParam.Builder()
          //微信支付平台证书序列号
          .serialNumber(serial)
          //随机字符串
          .nonce(nonce)
          //请求的签名串
          .signature(signature)
          //时间戳
          .timestamp(timestamp)
          //请求签名类型
          .signType(signType)
          //请求报文的 HTTP 正文
          .body(HttpServletUtil.getRequestBody(request))
          .build();
      //初始化 NotificationParser
      NotificationParser parser = new NotificationParser(rsaPublicKeyConfig);
      //验签、解密并转换成 RefundNotification
      log.info("验签参数：{}", requestParam);
      // The parser verifies the signature with the headers and body collected above, then decrypts
      // the resource and maps it to RefundNotification.
      RefundNotification refundNotification = parser.parse(requestParam, RefundNotification.class);
      log.info("验签成功！-退款回调结果：{}", refundNotification.toString());
      return refundNotification;
    } catch (Exception e) {
      log.info("退款回调失败！错误信息：{}", e.getMessage());
      return null;
    }
  }

}

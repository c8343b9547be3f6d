/*
 * Holds the wx.pay.* properties that Spring Boot binds onto this component. Lombok generates the
 * accessors, equals/hashCode and a toString that omits apiV3Key.
 */
package gz.lp.common.pay.config;

import lombok.Data;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Properties map to fields by name through relaxed binding, so wx.pay.merchant-id or
 * wx.pay.merchantId both fill merchantId.
 */
@Data
@Component
@ConfigurationProperties(prefix = "wx.pay")
public class WxPayConfig {
    /**
     * 微信APPID
     */
    private String appId;
    /**
     * 微信支付商家号
     */
    private String merchantId;
    /**
     * 私钥配置
     */
    private String privateKey;

    /**
     * 商家证书序列号
     */
    private String merchantSerialNumber;
    /**
     * v3 版本的key
     */
    @ToString.Exclude
    private String apiV3Key;
    /**
     * 支付成功的回调地址
     */
    private String payNotifyUrl;
    /**
     * 平台公钥路径
     */
    private String publicKey;
    /**
     * 平台公钥ID, 对应publicKey公钥
     */
    private String pubKeyId;
    /**
     * 退款回调地址
     */
    private String refundNotifyUrl;
}

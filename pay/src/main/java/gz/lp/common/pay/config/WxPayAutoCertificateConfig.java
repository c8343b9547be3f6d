/*
 * Builds the WeChat Pay SDK RSA public-key configuration as a Spring bean from the bound wx.pay
 * properties. Bean creation fails with an exception when any required value is null.
 */
package gz.lp.common.pay.config;

import com.wechat.pay.java.core.RSAPublicKeyConfig;

import jakarta.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WxPayAutoCertificateConfig {

    @Resource
    private WxPayConfig wxPayConfig;

    /**
     * 使用商户私钥和平台公钥构建RSA配置
     * 配置项不完整时抛出异常
     *
     * @return 商户配置
     */
    @Bean
    public RSAPublicKeyConfig rsaPublicKeyConfig() {
        // Only null is checked, so an empty string passes here and goes on to the builder; appId
        // and the two notify URLs are not required.
        boolean wxPayConfigIsError = wxPayConfig.getMerchantId() == null ||
                wxPayConfig.getPrivateKey() == null ||
                wxPayConfig.getPublicKey() == null ||
                wxPayConfig.getPubKeyId() == null ||
                wxPayConfig.getMerchantSerialNumber() == null ||
                wxPayConfig.getApiV3Key() == null;

        if (wxPayConfigIsError) {
            // Lombok's generated toString leaves out apiV3Key, so that value is not printed.
            System.out.println(wxPayConfig);
            throw new IllegalStateException("微信支付配置不完整，请检查相关配置项");
        }

        // privateKey and publicKey are used as file paths that the builder loads the keys from,
        // not as inline key text.
        return new RSAPublicKeyConfig.Builder()
                .merchantId(wxPayConfig.getMerchantId())
                .privateKeyFromPath(wxPayConfig.getPrivateKey())
                .publicKeyFromPath(wxPayConfig.getPublicKey())
                .publicKeyId(wxPayConfig.getPubKeyId())
                .merchantSerialNumber(wxPayConfig.getMerchantSerialNumber())
                .apiV3Key(wxPayConfig.getApiV3Key())
                .build();
    }
}

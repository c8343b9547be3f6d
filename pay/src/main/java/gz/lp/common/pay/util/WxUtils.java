/*
 * Calls the WeChat API over HTTP. It turns a wx.login code into an openid, and a phone-number code
 * into a phone number; the second needs an access token fetched first. appId and secret are static
 * and are only set when Spring creates the nested Config component, so that bean must exist before
 * either public method is used. Every failure, whether an error reply or an exception, is logged
 * and turned into an empty string, so callers check for "" rather than catch.
 */
package gz.lp.common.pay.util;

import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 微信小程序接口：登录凭证换 openid、手机号授权码换手机号。失败时返回空串。
 */
public final class WxUtils {
    private static final Logger log = LoggerFactory.getLogger(WxUtils.class);
    private static final String API = "https://api.weixin.qq.com";
    /**
     * Applies to each single HTTP request, so getWxPhone can wait up to twice this across its two
     * requests.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Written only by the Config constructor.
     */
    private static String appId;
    private static String secret;

    private WxUtils() {
    }

    /** 小程序 wx.login 的 code 换 openid */
    public static String getWxOpenid(String code) {
        try {
            // Only the code is URL-encoded. appid and secret go into the query as they are.
            String url = API + "/sns/jscode2session?appid=" + appId + "&secret=" + secret
                    + "&js_code=" + URLUtil.encodeAll(code) + "&grant_type=authorization_code";
            JSONObject res = JSON.parseObject(HttpUtil.get(url, TIMEOUT_MS));
            String openId = res == null ? null : res.getString("openid");
            // An error reply carries no openid, so it is logged whole and "" is returned.
            if (openId == null || openId.isBlank()) {
                log.warn("获取openid失败：{}", res);
                return "";
            }
            return openId;
        } catch (Exception e) {
            log.error("获取openid异常：{}", e.getMessage());
            return "";
        }
    }

    /** 手机号授权 code 换手机号（不带区号） */
    public static String getWxPhone(String phoneCode, String openId) {
        // A blank code returns "" without any network call.
        if (phoneCode == null || phoneCode.isBlank()) {
            return "";
        }
        try {
            // A new access token is fetched on every call; nothing is cached here.
            String accessToken = getAccessToken();
            if (accessToken.isEmpty()) {
                return "";
            }
            JSONObject body = new JSONObject();
            body.put("code", phoneCode);
            String text = HttpRequest.post(API + "/wxa/business/getuserphonenumber?access_token=" + accessToken)
                    .body(body.toJSONString(), "application/json").timeout(TIMEOUT_MS).execute().body();
            JSONObject res = JSON.parseObject(text);
            // fastjson2's getIntValue gives 0 for a missing errcode, so a reply without one is
            // treated as success if it has phone_info.
            JSONObject phoneInfo = res == null || res.getIntValue("errcode") != 0 ? null : res.getJSONObject("phone_info");
            String phone = phoneInfo == null ? null : phoneInfo.getString("purePhoneNumber");
            if (phone == null || phone.isBlank()) {
                // openId is only logged for tracing; it is never sent to WeChat.
                log.warn("获取手机号失败，openId={}：{}", openId, text);
                return "";
            }
            return phone;
        } catch (Exception e) {
            log.error("获取手机号异常，openId={}：{}", openId, e.getMessage());
            return "";
        }
    }

    /**
     * Does not catch exceptions itself. A failed request or parse propagates to getWxPhone's
     * catch, while a reply without a token returns "".
     */
    private static String getAccessToken() {
        String url = API + "/cgi-bin/token?grant_type=client_credential&appid=" + appId + "&secret=" + secret;
        JSONObject res = JSON.parseObject(HttpUtil.get(url, TIMEOUT_MS));
        String token = res == null ? null : res.getString("access_token");
        if (token == null || token.isBlank()) {
            log.warn("获取access_token失败：{}", res);
            return "";
        }
        return token;
    }

    /** 启动时注入小程序 appId（wx.pay.app-id）和密钥（wx.applet.secret） */
    @Component
    public static class Config {
        public Config(@Value("${wx.pay.app-id}") String appId, @Value("${wx.applet.secret}") String secret) {
            WxUtils.appId = appId;
            WxUtils.secret = secret;
        }
    }
}

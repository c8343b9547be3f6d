/*
 * Pushes a member's phone and package name to an external endpoint over HTTP. The URL lives in a
 * static field that the nested Config component fills when Spring creates it; it defaults to empty
 * text when the property is absent. pushPackage posts JSON, reads the reply and reports success as
 * a boolean, logging each failure instead of throwing.
 */
package gz.lp.common.core.utils;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 套餐推送：把会员手机号和套餐名称推送到套餐平台（地址取自配置 lp.push.url）
 */
public final class PackageUtil {
    private static final Logger log = LoggerFactory.getLogger(PackageUtil.class);
    private static final int TIMEOUT_MS = 10000;

    private static String pushUrl;

    private PackageUtil() {
    }

    /** 有套餐名称且有租赁周期的数据才需要推送 */
    public static boolean hasPackage(String name, Integer periodicityDay) {
        // Example: ("A", 30) is true, while ("A", 0), ("", 30) and ("A", null) are all false.
        return StringUtil.isNotBlank(name) && periodicityDay != null && periodicityDay > 0;
    }

    /** 推送成功（平台返回 code 200）为 true，其余情况（含网络异常）为 false */
    public static boolean pushPackage(String phone, String name) {
        JSONObject body = new JSONObject();
        body.put("phone", phone);
        body.put("name", name);
        try {
            // TIMEOUT_MS bounds the call at 10 seconds. A missing URL or a network error raises an
            // exception that is handled below.
            String res = HttpRequest.post(pushUrl).body(body.toJSONString(), "application/json").timeout(TIMEOUT_MS).execute().body();
            JSONObject json = JSON.parseObject(res);
            // Comparing from the constant's side treats a missing or null code as failure.
            boolean ok = json != null && Integer.valueOf(200).equals(json.getInteger("code"));
            if (!ok) {
                log.warn("套餐推送失败，phone={}，name={}，返回：{}", phone, name, res);
            }
            return ok;
        } catch (Exception e) {
            log.error("套餐推送异常，phone={}，name={}：{}", phone, name, e.getMessage());
            return false;
        }
    }

    /** 启动时注入推送地址 */
    @Component
    public static class Config {
        public Config(@Value("${lp.push.url:}") String url) {
            pushUrl = url;
        }
    }
}

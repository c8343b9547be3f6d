package gz.lp.system.api;

import gz.lp.common.core.api.R;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * 用户服务（内部接口，须带 from-source 请求头）
 */
@FeignClient(contextId = "remoteUserService", value = "lp-user", url = "${lp.remote.user-url}")
public interface RemoteUserService {

    /** 全部后台用户；source 传 "inner" */
    @GetMapping("/user/list")
    R<Object> queryUserList(@RequestHeader("from-source") String source);
}

/*
 * Exposes push-statistics endpoints under /pushStatistics for listing push records, pushing again
 * by id and viewing manual push details. Each handler forwards its request body unchanged to the
 * injected PushStatisticsService and returns that service's R as-is, so validation, paging and
 * failure handling all sit in the service.
 */
package gz.lp.mall.member.controller;

import gz.lp.common.core.api.R;
import gz.lp.mall.member.service.PushStatisticsService;
import gz.lp.mall.member.vo.GetListPushStatisticsVo;
import gz.lp.mall.member.vo.GetManuallyPushDataVo;
import gz.lp.system.api.domain.QueryByIdsVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pushStatistics")
public class PushStatisticsController {

    @Autowired
    private PushStatisticsService service;

    /**
     * 数据提报查询
     * @param vo
     * @return
     */
    @PostMapping("/getList")
    public R getPushStatistics(@RequestBody GetListPushStatisticsVo vo){
        return service.getPushStatistics(vo);
    }

    /**
     * 自动提报失败重试
     * @param vo
     * @return
     */
    @PostMapping("/pushData")
    public R pushData(@RequestBody QueryByIdsVo vo){
        // The whole body, including its ids list, goes to the same service that serves the list
        // query.
        return service.pushData(vo);
    }

    /**
     * 手动提报详情
     * @param vo
     * @return
     */
    @PostMapping("/getManuallyPushData")
    public R getManuallyPushData(@RequestBody GetManuallyPushDataVo vo){
        return service.getManuallyPushData(vo);
    }
}

/*
 * Serves the caller's statistics under /statistics by returning MemberService's R unchanged. The
 * mapping names no HTTP method, so any method reaches it.
 */
package gz.lp.mall.member.controller;

import gz.lp.common.core.api.R;
import gz.lp.mall.member.service.MemberService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/statistics")
public class StatisticsController {

    @Autowired
    private MemberService memberService;

    /**
     * 我的数据统计信息
     * @return
     */
    @RequestMapping("/getMyStatistics")
    public R getMyStatistics(){
        return memberService.getMyStatistics();
    }
}

/*
 * Runs the rental push job directly against the database for one fresh member with two rentals
 * started now. It expects both rows at push_status 2, a push for each to the member's phone, and
 * nothing at all on a second run.
 */
package gz.lp.mall.member;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.member.service.MemberRentProductService;
import gz.lp.stubs.wechat.WeChatStub;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MemberRentProductServiceTest extends MallTestSupport {

    @Autowired
    private MemberRentProductService service;

    @Test
    void pushNotOneDayDataPushesTodaysRentalsOnce() throws Exception {
        // The random suffix gives this run a member of its own.
        String code = "i7today" + UUID.randomUUID().toString().substring(0, 8);
        memberToken(code);
        int a = PushRows.rental(jdbc, memberId(code), "pkg-a");
        int b = PushRows.rental(jdbc, memberId(code), "pkg-b");
        SYSTEM.clearPushes();
        service.pushNotOneDayData();
        assertEquals(List.of(2, 2), List.of(PushRows.status(jdbc, a), PushRows.status(jdbc, b)));
        // This uses containsAll rather than equality, because rentals left by other tests may be
        // pushed in the same run.
        assertTrue(SYSTEM.getPushes().containsAll(List.of(new gz.lp.stubs.system.SystemStub.Push(WeChatStub.phoneOf(code), "pkg-a"),
                new gz.lp.stubs.system.SystemStub.Push(WeChatStub.phoneOf(code), "pkg-b"))));
        // nothing left for today: a second run pushes nothing
        SYSTEM.clearPushes();
        service.pushNotOneDayData();
        assertEquals(List.of(), SYSTEM.getPushes());
    }
}

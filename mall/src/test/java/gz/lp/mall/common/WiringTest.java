/*
 * Checks the service's cross-cutting wiring through MockMvc: an @InnerAuth endpoint called without
 * the inner-source header is refused with code 500, and a service exception raised in a handler
 * comes back as code 500 carrying its message.
 */
package gz.lp.mall.common;

import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The service's own wiring: @InnerAuth and errors answered as R.failed(message). */
class WiringTest extends MallTestSupport {

    @Test
    void innerAuthRefusesCallsWithoutInnerSource() throws Exception {
        JSONObject r = post("/member/getMemberInfo", null, null);
        assertEquals(500, r.getIntValue("code"));
        assertEquals("没有内部访问权限，不允许访问", r.getString("msg"));
    }

    @Test
    void serviceExceptionBecomesFailedWithItsMessage() throws Exception {
        // "nope" is sent as plain text, a pre-order key for which no pre-order is stored.
        JSONObject r = post("/storeOrder/loadPreOrder", "nope", null);
        assertEquals(500, r.getIntValue("code"));
        assertEquals("预订单不存在", r.getString("msg"));
    }
}

/*
 * Calls the push-statistics endpoints over HTTP as staff 1: listing batches with filters, retrying
 * a batch's failed items, refusing unknown batch ids, and paging rentals of one day that still
 * wait for a push. Rows go straight in through jdbc. RUN, a random tag shared by the whole class,
 * is written into product names and fail data so that filters and assertions match only rows of
 * this run.
 */
package gz.lp.mall.member;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PushStatisticsControllerTest extends MallTestSupport {

    private static final String RUN = UUID.randomUUID().toString().substring(0, 8);

    @Test
    void getListFiltersTypeDayAndFailData() throws Exception {
        int id = insert(jdbc, "insert into push_statistics (total_num, success_num, fail_num, push_type, push_time, fail_data) "
                + "values (3, 2, 1, 2, '2003-04-05 10:00:00', ?)", "[{\"name\":\"" + RUN + "\"}]");
        // pushTime names another hour of the stored row's day, so the match is on the day;
        // failData matches the RUN text inside the stored JSON.
        JSONObject page = post("/pushStatistics/getList", Map.of("pageNum", 1, "pageSize", 10, "pushType", 2,
                "pushTime", "2003-04-05T08:00:00", "failData", RUN), staffToken(1)).getJSONObject("data");
        assertEquals(1, page.getIntValue("total"));
        JSONObject row = page.getJSONArray("records").getJSONObject(0);
        assertEquals(List.of(id, 2), List.of(row.getIntValue("id"), row.getIntValue("successNum")));
    }

    @Test
    void pushDataRetriesFailedItemsAndLinksTheBatch() throws Exception {
        // Member 0 is enough here, because the phone pushed to comes from the fail data, as the
        // push list check below shows.
        int ok = PushRows.rental(jdbc, 0, "pkg-" + RUN);
        int bad = PushRows.rental(jdbc, 0, "pkg-" + RUN);
        // Both rentals start at push_status 3 so that the retry's effect shows: only the good one
        // moves to 2.
        jdbc.update("update member_rent_product set push_status = 3 where id in (?, ?)", ok, bad);
        String phone = "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
        // The first entry is valid; the other two, both for the bad rental, carry a one-digit
        // phone or periodicityDay 0. The answer counts 2 items, with 1 pushed and 1 failed.
        String failData = JSONArray.of(JSONObject.of("mrpId", ok, "phone", phone, "name", "pkg-" + RUN, "periodicityDay", 30),
                JSONObject.of("mrpId", bad, "phone", "1", "name", "pkg-" + RUN, "periodicityDay", 30),
                JSONObject.of("mrpId", bad, "phone", phone, "name", "pkg-" + RUN, "periodicityDay", 0)).toJSONString();
        int batch = insert(jdbc, "insert into push_statistics (total_num, success_num, fail_num, push_type, push_time, fail_data) "
                + "values (2, 0, 2, 2, now(), ?)", failData);
        SYSTEM.clearPushes();
        JSONObject r = post("/pushStatistics/pushData", Map.of("ids", List.of(batch)), staffToken(1));
        assertTrue(r.getString("data").startsWith("推送完成 - 总数据量: 2, 推送成功: 1, 推送失败: 1"), r.getString("data"));
        assertEquals(List.of(phone), SYSTEM.getPushes().stream().map(p -> p.phone()).toList());
        assertEquals(List.of(2, 3), List.of(PushRows.status(jdbc, ok), PushRows.status(jdbc, bad)));
        // The retry is stored as a new push_statistics row whose id goes into re_id of the retried
        // batch. That row has push_type 3 and keeps the bad rental in its fail data.
        int reId = jdbc.queryForObject("select re_id from push_statistics where id = ?", Integer.class, batch);
        Map<String, Object> retry = jdbc.queryForMap("select * from push_statistics where id = ?", reId);
        assertEquals(List.of(2, 1, 1, 3), List.of(retry.get("total_num"), retry.get("success_num"), retry.get("fail_num"), retry.get("push_type")));
        assertTrue(retry.get("fail_data").toString().contains("\"mrpId\":" + bad + ","));
    }

    @Test
    void pushDataWithUnknownIdsIsRefused() throws Exception {
        JSONObject r = post("/pushStatistics/pushData", Map.of("ids", List.of(-1)), staffToken(1));
        assertEquals("没有查询到需要重新推送的数据，请刷新重试！", r.getString("msg"));
    }

    @Test
    void getManuallyPushDataPagesUnpushedRentalsOfADay() throws Exception {
        LocalDate day = LocalDate.of(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(3000));
        int info = insert(jdbc, "insert into store_order_info (product_name, periodicity_day) values (?, 30)", "pkg-" + RUN);
        int rent = insert(jdbc, "insert into member_rent_product (member_id, order_info_id, start_time) values (0, ?, ?)",
                info, day + " 09:00:00");
        // This second rental already has push_status 2 and must be left out, so the total is 1.
        insert(jdbc, "insert into member_rent_product (member_id, order_info_id, start_time, push_status) values (0, ?, ?, 2)",
                info, day + " 10:00:00");
        // startTime is noon while the rentals start at 9 and 10, so the filter covers the whole
        // day.
        JSONObject page = post("/pushStatistics/getManuallyPushData", Map.of("pageNum", 1, "pageSize", 10,
                "startTime", day + "T12:00:00"), staffToken(1)).getJSONObject("data");
        assertEquals(1, page.getIntValue("total"));
        JSONObject row = page.getJSONArray("records").getJSONObject(0);
        assertEquals(List.of(rent, "pkg-" + RUN, 30), List.of(row.getIntValue("mrpId"), row.getString("name"), row.getIntValue("periodicityDay")));
    }
}

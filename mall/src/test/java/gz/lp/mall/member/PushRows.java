/*
 * Writes and reads the rental rows that the push tests start from, through the JdbcTemplate each
 * caller passes in.
 */
package gz.lp.mall.member;

import org.springframework.jdbc.core.JdbcTemplate;

import static gz.lp.mall.MallTestSupport.insert;

/** Rentals for the push tests: an order item (product name, 30-day period) and a rental started now. */
final class PushRows {
    private PushRows() {
    }

    static int rental(JdbcTemplate jdbc, int memberId, String product) {
        int info = insert(jdbc, "insert into store_order_info (member_id, product_name, is_periodicity, periodicity_day) values (?, ?, 1, 30)",
                memberId, product);
        // The rental points at the order item inserted just before it, runs for 30 days from now,
        // and answers its own generated id.
        return insert(jdbc, "insert into member_rent_product (member_id, order_info_id, start_time, end_time, create_time) "
                + "values (?, ?, now(), now() + interval 30 day, now())", memberId, info);
    }

    static int status(JdbcTemplate jdbc, int rentalId) {
        return jdbc.queryForObject("select push_status from member_rent_product where id = ?", Integer.class, rentalId);
    }
}

/*
 * Time helpers built on java.time. Shared formatters render the current time in a readable or a
 * compact pattern. Parsing converts between those texts, Date and ISO-8601 input using the JVM's
 * default zone.
 */
package gz.lp.common.core.utils;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * 时间工具
 */
public final class DateUtils {
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * DateTimeFormatter is immutable and thread-safe, so one static instance serves all callers.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS);
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private DateUtils() {
    }

    /** 当前时间 */
    public static Date getNowDate() {
        return new Date();
    }

    /** 当前时间，yyyy-MM-dd HH:mm:ss */
    public static String getTime() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    /** 当前时间，yyyyMMddHHmmss */
    public static String dateTimeNow() {
        return LocalDateTime.now().format(COMPACT);
    }

    /** yyyy-MM-dd HH:mm:ss 文本转为 Date */
    public static Date formatDate(String dateTime) {
        LocalDateTime time = LocalDateTime.parse(dateTime, DATE_TIME);
        // The text carries no zone, so it is read as wall-clock time in the JVM default zone.
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * ISO-8601 时间（如 2026-12-18T10:00:00+08:00 或 2026-12-18T02:00:00.000Z）转为本地时区的
     * yyyy-MM-dd HH:mm:ss 文本；没有时区的 ISO 时间按本地时间处理，其他文本原样返回。
     */
    public static String convertIsoToDateStr(String iso) {
        try {
            // With a JVM zone of UTC+8, "2026-12-18T02:00:00Z" parses as an offset time and
            // becomes "2026-12-18 10:00:00".
            return OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).format(DATE_TIME);
        } catch (DateTimeParseException e) {
            try {
                // Reached for ISO text without an offset, such as "2026-12-18T10:00:00", whose
                // fields are kept unchanged.
                return LocalDateTime.parse(iso).format(DATE_TIME);
            } catch (DateTimeParseException ignored) {
                // Text that neither parse accepts comes back unchanged, including text already in
                // the yyyy-MM-dd HH:mm:ss form.
                return iso;
            }
        }
    }
}

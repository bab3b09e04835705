/*
 * Stand-in for the hosting platform's HRDateTimeUtils, through commons-lang3.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {

    public static Date addMinute(Date date, int amount) {
        return DateUtils.addMinutes(date, amount);
    }

    public static Date addHour(Date date, int amount) {
        return DateUtils.addHours(date, amount);
    }

    public static Date addDay(Date date, int amount) {
        return DateUtils.addDays(date, amount);
    }

    public static Date addMonth(Date date, int amount) {
        return DateUtils.addMonths(date, amount);
    }
}

/*
 * Splits the time between two dates into whole days, hours and minutes, dropping leftover seconds
 * and milliseconds, and returns the three parts in a small holder.
 */
package hu.drabezo.kreszteszt.utils;

import java.util.Date;

public class DateDifference {

    public static class DateDifferenceResponse {

        long day;
        long hour;
        long minutes;

        public DateDifferenceResponse(long day, long hour, long minutes) {
            this.day = day;
            this.hour = hour;
            this.minutes = minutes;
        }

        public long getDay() {
            return day;
        }

        public long getHour() {
            return hour;
        }

        public long getMinutes() {
            return minutes;
        }
    }

    /**
     * Each unit takes the quotient and passes the remainder on: 90,061,000 ms gives 1 day, leaving
     * 3,661,000, then 1 hour, leaving 61,000, then 1 minute. If endDate is before startDate,
     * Java's truncating division makes the parts zero or negative.
     */
    public static DateDifferenceResponse difference(Date startDate, Date endDate) {

        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        return new DateDifferenceResponse(elapsedDays, elapsedHours, elapsedMinutes);
    }
}

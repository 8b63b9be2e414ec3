/*
 * Formats and parses dates for display and comparison, using java.text and Calendar in the default
 * time zone. A formatter is built on each call, and getRelativeTime turns a timestamp in seconds
 * into a short Chinese phrase by comparing calendar fields with the current time.
 */
package com.leo.api.cagome.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeTool {

    public static String getDateYMD() {
        // A new SimpleDateFormat on each call means callers never share one, since that class is
        // not thread-safe.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return df.format(new Date());
    }
    
    public static String getDateAndTime() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return df.format(new Date());
    }
    
    public static String getDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.format(new Date());
    }

    public static String getDate(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.format(date);
    }
    
    /**
     * Compares the year, month, day, hour and minute of now against the input, from the broadest
     * field down, and the first field that differs picks the phrase; a narrower field is looked at
     * only when all broader ones match.
     */
    public static String getRelativeTime(long mTime) {
    
        String time = "";
        Calendar cl = Calendar.getInstance();
        // 得到当前时间
        long current = new Date().getTime();
        // 将long型转换成date
        Date date = new Date();
        date.setTime(current);
        cl.setTime(date);
        int year2 = cl.get(Calendar.YEAR);
        int month2 = cl.get(Calendar.MONTH);
        int day2 = cl.get(Calendar.DAY_OF_MONTH);
        int hour2 = cl.get(Calendar.HOUR_OF_DAY);
        int minute2 = cl.get(Calendar.MINUTE);
        // 将输入的long型转换成date
        current = mTime * 1000;
        date.setTime(current);
        cl.setTime(date);
        int year1 = cl.get(Calendar.YEAR);
        int month1 = cl.get(Calendar.MONTH);
        int day1 = cl.get(Calendar.DAY_OF_MONTH);
        int hour1 = cl.get(Calendar.HOUR_OF_DAY);
        int minute1 = cl.get(Calendar.MINUTE);
        if (year1 == year2) {
            if (month1 == month2) {
                if (day1 == day2) {
                    if (hour1 == hour2) {
                        // The same minute, or a later minute in the same hour, gives the just-now
                        // phrase.
                        if (minute1 >= minute2) {
                            time = "刚才";
                        } else {
                            time = (minute2 - minute1) + "分钟前";
                        }
                    } else {
                        int inteval = hour2 - hour1;
                        if (inteval == 1) {
                            // 跨过整点时按分钟差计算，例如8:59到9:00应为1分钟，而不是1小时
                            int minutes = minute2 - minute1;
                            // This runs only when the hours differ by one. From 8:50 to 9:20,
                            // minutes is -30, so the text is 30 minutes; from 8:10 to 9:20 it is
                            // 70 minutes, which shows as one hour; from 8:20 to 9:20, minutes is 0
                            // and the text is 60 minutes.
                            if (minutes > 0) {
                                time = "1小时前";
                            } else {
                                time = (60 + minute2 - minute1) + "分钟前";
                            }
                        } else {
                            // Minutes are ignored here, so from 7:59 to 9:00 the difference is 2
                            // hours.
                            time = (hour2 - hour1) + "小时前";
                        }
                    }
                } else {
                    int inteval = day2 - day1;
                    if (inteval == 1) {
                        // Calendar months are zero-based, hence month1 + 1; an hour of exactly 12
                        // counts as morning.
                        if (hour1 > 12) {
                            time = (month1 + 1) + "月" + day1 + "日  下午";
                        } else {
                            time = (month1 + 1) + "月" + day1 + "日  上午";
                        }
                    } else {
                        time = (month1 + 1) + "月" + day1 + "日";
                    }
                }
            } else {
                time = (month1 + 1) + "月" + day1 + "日";
            }
        } else {
            // A year difference wins over all other fields, so the last day of one year and the
            // first day of the next give one year.
            time = (year2 - year1) + "年前";
        }
    
        return time;
    }
    
    /**
     * Pads month and day to two digits but leaves the year unpadded: year 7, month 3, day 5 gives
     * 7-03-05.
     */
    public static String dateFormat(int year, int month, int day) {
        StringBuilder builder = new StringBuilder();
    
        builder.append(year);
        builder.append("-");
        if (month < 10) {
            builder.append("0");
            builder.append(month);
        } else {
            builder.append(month);
        }
        builder.append("-");
        if (day < 10) {
            builder.append("0");
            builder.append(day);
        } else {
            builder.append(day);
        }
        return builder.toString();
    }

    public static Date getDateTime(String date) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.parse(date);
    }
    
    public static long getLongTime(String date) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return df.parse(date).getTime();
    }
    
    /**
     * True only when start is strictly later than end; equal dates give false.
     */
    public static boolean compareTime(String start, String end) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long a_time = df.parse(start).getTime();
        long b_time = df.parse(end).getTime();
        if (a_time > b_time) {
            return true;
        }
        return false;
    }
    
    public static Calendar getDate(String date) throws ParseException {
        Calendar cl = Calendar.getInstance();
        cl.setTime(getDateTime(date));
        return cl;
    }

    /**
     * @param day 提前天数
     */
    public static String getOldData(int day){
        Calendar curr = Calendar.getInstance();
        // The lenient Calendar rolls a day of month below 1 back into earlier months. On the 3rd
        // with day 5 the field becomes -2, which lands five days earlier in the previous month; a
        // negative day moves the date forward.
        curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - day);

        Date date = curr.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.format(date);
    }
}

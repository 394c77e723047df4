/*
 * Checks 18-character identity card numbers by pattern, reads gender and birthday from fixed
 * positions in them, and turns a birthday into an age in whole years. getBirthday's output format
 * is the one the String getAge parses, so the two can be chained.
 */
package com.ixrovio.kidgame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class IdentityCardUtil {

    public static boolean is18Idcard(String idCard) {
        // Required shape: a nonzero first digit and five more digits, a four-digit year not
        // starting with 0, month and day digit patterns, three digits, and a final digit or x/X.
        // Month and day are only checked against the pattern, not against the calendar.
        String regularExpression = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([\\d|x|X]{1})$";
        return Pattern.matches(regularExpression,idCard);
    }

    public static int getGender(String idCard) {
        // The 17th character (index 16) decides: odd gives 1 and even gives 0; a non-digit there
        // throws NumberFormatException.
        int sex = Integer.parseInt(idCard.substring(16, 17));
        return (sex) % 2 != 0 ? 1 : 0;
    }

    public static String getBirthday(String idCard){

        String year = "";
        String month = "";
        String day = "";

        String birthdayString = idCard.substring(6, 14);

        // 校验生日的合法性
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects a day past the month's end, which lenient parsing would roll
            // into the next month, and the method then returns "".
            format.setLenient(false);
            Date date = format.parse(birthdayString);
        } catch (ParseException e) {
            return "";
        }

        year = birthdayString.substring(0, 4);
        month = birthdayString.substring(4, 6);
        day = birthdayString.substring(6);

        StringBuffer buffer = new StringBuffer();
        buffer.append(year);
        buffer.append("-");
        buffer.append(month);
        buffer.append("-");
        buffer.append(day);

        return buffer.toString();
    }

    public static int getAge(String birthday) {
        int age = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // An empty or malformed string, such as the "" that getBirthday returns, fails parsing
            // and leaves age at 0.
            age = getAge(format.parse(birthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * 根据生日Date返回年龄
     */
    public static int getAge(Date birthday) {
        Calendar cal = Calendar.getInstance();

        if (cal.getTime().before(birthday)) { // 出生日期晚于当前时间
            return 0;
        }

        int yearNow = cal.get(Calendar.YEAR); // 当前年份
        int monthNow = cal.get(Calendar.MONTH); // 当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日
        cal.setTime(birthday);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth; // 计算整岁数
        // For example, a year difference of 14 drops to 13 when today's month is before the birth
        // month, or in the same month with an earlier day; on the birthday itself it stays 14.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;// 当前日期在生日之前，年龄减一
                }
            } else {
                age--;// 当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

}

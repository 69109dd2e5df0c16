/*
 * Reparses a stored minute-precision timestamp and re-renders it in the device locale's short
 * date-time style.
 */
package com.calrazo.microlifehomea.UnitTrans;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 将数据库中的日期时间字符串（yyyy-MM-dd HH:mm）转化为用户手机设置的日期时间格式，
 * 解析失败时返回 null
 */
public class DBTime2LocalTime {

    public static String Time2Local(String dBTime){
        String locTime=null;
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the next year instead of raising ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            Date date = sdf.parse(dBTime);
            // SHORT style for both date and time omits seconds.
            locTime = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                    DateFormat.SHORT,
                    Locale.getDefault()).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return locTime;
    }
}

/*
 * Checks whether a string is exactly eleven digits beginning with 1, compiling the pattern again
 * on each call.
 */
package com.ixrovio.kidgame.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtil {
    public static boolean validatePhoneNumber(String phoneNum){
        Pattern p = Pattern.compile("^1{1}\\d{10}$");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }
}

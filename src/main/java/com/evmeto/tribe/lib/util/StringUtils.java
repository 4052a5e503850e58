/*
 * Checks whether a non-null string is made only of ASCII digits.
 */
package com.evmeto.tribe.lib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isNumeric(String str){
        if(str == null){
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(str);
        // matches() tests the whole string, so "-1", "1.5" and "" all return false.
        return matcher.matches();
    }
}

/*
 * Checks an email string: null or fewer than five characters fails, otherwise it must match
 * Android's email address pattern.
 */
package ru.ralledor.android.mytask.utils;

import android.util.Patterns;

public class StringUtils {
    public static boolean validateEmail(String email){
        boolean result;
        if(email != null && email.length() >= 5)
            result = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        else
            result = false;
        return result;
    }
}

/*
 * Fallback values for date formatting, user distance, phone region, and image preview size and
 * corner radius.
 */
package ru.ralledor.android.mytask;

public class Defaults {

    public static final String TIME_FORMAT = "dd.MM.yyyy";
    public static final String USER_DISTANCE = "50000";

    public static int PHONE_REGION = 7;

    public static int IMG_PREVIEW_RECT_SIZE = 192;
    public static int IMG_PREVIEW_ROUND_CORNER_SIZE = 10;
}

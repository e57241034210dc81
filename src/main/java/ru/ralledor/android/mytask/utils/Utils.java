/*
 * Static helpers for the screens: network checks that can warn through Dialogs, conversion between
 * date text and unix seconds, dp sizing and view removal, bitmap rotation and corner rounding, a
 * mm:ss formatter and a view id counter. Only the id counter keeps state between calls.
 */
package ru.ralledor.android.mytask.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.ralledor.android.mytask.Dialogs;

public class Utils {

    /**
     * Returns false both when there is no active network at all (a null info) and when one exists
     * but is not connected.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the "internet is unavailable" dialog when offline.
     */
    public static boolean checkNetworkAndShowWarn(Activity act) {
        boolean connected = checkNetworkConnection(act);
        if (!connected)
            Dialogs.internetIsUnavailable(act);
        return connected;
    }

    /**
     * Parses the date text with the format and returns unix seconds as text, "" when it can't be
     * parsed.
     */
    public static String stringToTimestamp(String date, String format) {
        try {
            // Uses the default locale and time zone. parse gives milliseconds, which are divided
            // by 1000 and truncated, so 86400999 ms becomes "86400".
            return String.valueOf(new SimpleDateFormat(format).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Formats unix seconds given as text; "" for empty or bad input.
     */
    public static String fromUnix(String unixSeconds, String format) {
        try {
            // Seconds are multiplied by 1000 into the milliseconds Date takes; in UTC, "86400"
            // with "dd.MM.yyyy" gives "02.01.1970".
            return new SimpleDateFormat(format).format(new Date(Long.parseLong(unixSeconds) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static void changeHeight(View view, int dp, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Converts dp to pixels by screen density and truncates: 33 dp at density 1.5 is 49.5, set
        // as 49 px.
        params.height = (int) (dp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(params);
    }

    /**
     * Takes the view out of its parent; a view already taken out stays out.
     */
    public static void remove(View view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * The id must exist under root, since the lookup result is passed on unchecked.
     */
    public static void remove(View root, int id) {
        remove(root.findViewById(id));
    }

    /**
     * The listener runs when the field gets focus and on every tap, so a picker bound to it opens
     * from either.
     */
    public static void setEditTextListener(EditText edit, final View.OnFocusChangeListener listener) {
        edit.setOnFocusChangeListener(listener);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a tap as a focus gain, so the listener handles both the same way.
                listener.onFocusChange(v, true);
            }
        });
    }

    /**
     * Returns milliseconds, unlike the seconds used by stringToTimestamp and fromUnix.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // A 90 or 270 degree turn swaps the width and height of the result.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap into rect and rounds its corners with the given radius.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius, Rect rect) {
        Bitmap output = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque rounded rectangle drawn first acts as a mask. With SRC_IN, the bitmap drawn
        // next keeps only the pixels inside that shape, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return output;
    }

    /**
     * True on Android 2.3 and older.
     */
    public static boolean is23() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String intToTime(int seconds) {
        // Minutes are not folded into hours: 125 gives "02:05", 3725 gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static int lastId = 0;

    /**
     * A new view id for views made in code; ids are counted up from 1 for the process.
     */
    public static int nextId() {
        return ++lastId;
    }
}

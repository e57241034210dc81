/*
 * Shared string constants: a day.month.year date pattern and a currency sign.
 */
package ru.ralledor.android.mytask;

public class Consts {

    public static final String DATE_FORMAT = "dd.MM.yyyy";

    public static final String RUBLE = String.valueOf('\u20BD');
}

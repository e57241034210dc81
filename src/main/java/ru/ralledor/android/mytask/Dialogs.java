/*
 * Static helpers that build the app's dialogs from string resources and show them at once, so
 * callers only supply a Context and, where a choice is made, a handler. Pickers and lists pass
 * their SelectedDataHandler straight to the dialog, which reports the choice later. Yes/no
 * questions pass a QuestionHandler instead. Most plain messages go through the textDialog
 * overloads, which wrap DialogShowText. Progress dialogs differ: they are created and returned but
 * not shown, so the caller owns show() and dismiss().
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;

public class Dialogs {

    /**
     * Fills a one-column picker with the code of every country stored in the database, in the
     * order getCountries returns them. With no countries the column is empty.
     */
    public static void showPhoneRegionPicker(Context c,
                                             AbstractDialog.SelectedDataHandler selectedDataHandler) {
        DialogNumberPicker dialogNumberPicker = new DialogNumberPicker(
                c,
                c.getResources().getString(R.string.countryCode),
                selectedDataHandler
        );
        List<CountryModel> countries = Database.getInst(c).getCountries();

        String[] codes = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            CountryModel currentCountry = countries.get(i);
            codes[i] = currentCountry.code;
        }
        dialogNumberPicker.addUniqValues(0, codes);
        dialogNumberPicker.show();
    }


    /**
     * Only constructs the dialog; the caller must call show() on the returned instance and dismiss
     * it when the work ends.
     */
    public static ProgressDialog showProgressDialog(Context c, String title) {
        return new ProgressDialog(c, title);
    }

    /**
     * Resolves the string resource id first, then builds the dialog the same way as the String
     * overload.
     */
    public static ProgressDialog showProgressDialog(Context c, int title) {
        return new ProgressDialog(c, c.getString(title));
    }

    /**
     * Shows a date picker titled with the birthday label and returns it so the caller can keep a
     * reference to it.
     */
    public static DialogDatePicker birthday(
            Context c, AbstractDialog.SelectedDataHandler sdh) {
        DialogDatePicker dbd = new DialogDatePicker(
                c, c.getResources().getString(R.string.userBirthday), sdh
        );
        dbd.show();
        return dbd;
    }

    /**
     * Builds two numeric columns, months 1 to 12 and years 2013 to 2033, each range added by one
     * addUniqValues call with its bounds.
     */
    public static void showBankCardDate(
            Context c, AbstractDialog.SelectedDataHandler sdh) {
        DialogNumberPicker d = new DialogNumberPicker(
                c, c.getResources().getString(R.string.bankCardValidDate), sdh
        );
        // month column
        d.addUniqValues(
                2,
                1, 12);
        // year column
        d.addUniqValues(
                1,
                2013, 2033
        );

        d.show();
    }


    public static void internetIsUnavailable(Context c) {
        Resources res = c.getResources();
        String title = res.getString(R.string.titleDialogInternetIsUnavailable);
        String body = res.getString(R.string.bodyInternetIsUnavailable);
        textDialog(c, title, body);
    }

    /**
     * The body reads type/responseCode:serverErrorMessage, e.g. a 500 response with message "fail"
     * gives "<type>/500:fail". The leading empty string forces string concatenation whatever type
     * the first field has.
     */
    public static void errorServerResponse(Context c, REST.Error e) {
        String title = c.getResources().getString(R.string.errorResponse);
        String body = "" + e.type + "/" + e.responseCode + ":" + e.serverErrorMessage;
        textDialog(c, title, body);
    }

    public static void textDialog(Context c, int title, int body) {
        DialogShowText dch = new DialogShowText(
                c,
                c.getString(title),
                c.getString(body)
        );
        dch.show();
    }

    /**
     * Same as the resource-id overload, but okClickListener receives the dialog when OK is
     * pressed.
     */
    public static void textDialog(Context c, int title, int body,
                                  EventHandler<DialogShowText> okClickListener) {
        DialogShowText dch = new DialogShowText(
                c,
                c.getString(title),
                c.getString(body),
                okClickListener
        );
        dch.show();

    }

    public static void textDialog(Context c, String title, String body) {
        DialogShowText d = new DialogShowText(c, title, body);
        d.show();
    }

    /**
     * Puts the given strings into column 0 of the same number picker that is used for numeric
     * ranges.
     */
    public static void showStringValuesPickerDialog(
            Context c,
            String title,
            String[] values,
            AbstractDialog.SelectedDataHandler selectedDataHandler
    ) {
        DialogNumberPicker d = new DialogNumberPicker(c, title, selectedDataHandler);
        d.addUniqValues(0, values);
        d.show();

    }

    /**
     * Uses a list dialog instead of a picker and hands it the caller's list of values.
     */
    public static void showStringValuesListDialog(
            Context c,
            String title,
            ArrayList<String> values,
            AbstractDialog.SelectedDataHandler selectedDataHandler
    ) {
        DialogStringList dsl = new DialogStringList(c, title, selectedDataHandler);
        dsl.setValues(values);
        dsl.show();

    }


    /**
     * Asks whether the user is ready to start the task; the answer is passed to qh.
     */
    public static void requestStartApproved(Context c, DialogSingleQuestion.QuestionHandler qh) {
        String q = c.getString(R.string.questionReadyToStartTask);
        DialogSingleQuestion d = new DialogSingleQuestion(c, q, qh);
        d.show();
    }

    public static void taskNotApproved(Context c) {
        textDialog(c,
                c.getString(R.string.titleTaskNotApproved),
                c.getString(R.string.bodyTaskNotApproved)
        );
    }

    public static void approveAlreadySent(Context c,
                                          DialogSingleQuestion.QuestionHandler handler) {
        String q = c.getString(R.string.questionApproveAlreadySent);
        DialogSingleQuestion d = new DialogSingleQuestion(c, q, handler);
        d.show();
    }

    public static void requestSentwaitForApprove(Context c) {
        String title = c.getString(R.string.titleRequestSent);
        String body = c.getString(R.string.bodyWaitForApprove);
        textDialog(c, title, body);
    }


    /**
     * Shares the wait-for-approval body with requestSentwaitForApprove; only the title differs.
     */
    public static void requestAlreadySentwaitForApprove(Context c) {
        String title = c.getString(R.string.titleRequestAlreadySent);
        String body = c.getString(R.string.bodyWaitForApprove);
        textDialog(c, title, body);
    }


    /**
     * Error messages. The first three resolve their strings and call the String overload of
     * textDialog; the last two pass resource ids to the int overload.
     */
    public static class Errors {

        public static void mediaFileSaving(Context c) {
            textDialog(c,
                    c.getString(R.string.error),
                    c.getString(R.string.bodyErrorWhileFileSaving)
            );
        }

        public static void undefinedUser(Context c) {
            textDialog(c,
                    c.getString(R.string.error),
                    c.getString(R.string.bodyInvalidUser)
            );
        }

        public static void phoneAlreadyConfirmed(Context c) {
            textDialog(c, "",
                    c.getString(R.string.bodyPhoneAlreadyConfirmed)
            );
        }

        public static void requestErrorTryLater(Context c) {
            textDialog(c,
                    R.string.errorResponse,
                    R.string.bodyTryLater
            );
        }

        public static void filedFilesUploading(Context c) {
            textDialog(c,
                    R.string.errorResponse,
                    R.string.bodyErrorFilesUploading);
        }
    }


}

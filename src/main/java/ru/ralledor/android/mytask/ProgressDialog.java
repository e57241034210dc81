/*
 * Modal dialog with a transparent window and optional title text, with cancel disabled from
 * construction. notCancelable also blocks the back key and outside touches.
 */
package ru.ralledor.android.mytask;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class ProgressDialog extends Dialog {

    private String title;
    private boolean backEnabled = true;

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public ProgressDialog(Context context, int title){
        super(context);
        this.title = context.getString(title);
        setCancelable(false);
    }

    public ProgressDialog(Context context, String title) {
        super(context);
        this.title = title;
        setCancelable(false);

    }

    public void notCancelable() {
        disableBackButton();
        setCanceledOnTouchOutside(false);
    }

    /**
     * requestWindowFeature must come before setContentView. The title view is touched only when a
     * title was given, so the no-argument constructor keeps the layout's default text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);

        if (title != null) {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(title);
        }

    }

    /**
     * Once disableBackButton has been called, the back key is ignored entirely.
     */
    @Override
    public void onBackPressed() {
        if(backEnabled) {
         super.onBackPressed();
        }
    }

    public void disableBackButton(){
        backEnabled = false;
    }
}

/*
 * Base for the app's dialogs. It keeps a title and a callback, and removes the window's title bar
 * and background. Once a subclass sets its layout, it fills the shared title view and looks up the
 * OK and Cancel buttons for the subclass to wire up.
 */
package ru.ralledor.android.mytask;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public abstract class AbstractDialog extends Dialog {

    private final String title;
    protected final SelectedDataHandler handler;
    protected View btnOk;
    protected View btnCancel;

    public AbstractDialog(Context context, String title, SelectedDataHandler handler) {
        super(context);
        this.title = title;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before any content is set, so a subclass should call
        // super.onCreate before its own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Each layout passed here needs a textTitle view, or the lookup returns null and setText
        // throws; the two button fields stay null if their ids are absent.
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(title);

        // поскольку кнопки присутствуют на каждом диалоговом окне ищем их здесь
        btnOk = findViewById(R.id.btnOk);
        btnCancel = findViewById(R.id.btnCancel);
    }

    public interface SelectedDataHandler {
        void selected(AbstractDialog dialog);
    }

}

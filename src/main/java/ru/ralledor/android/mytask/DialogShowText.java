/*
 * A dialog with a title, a text body and one OK button, drawn on a transparent window without the
 * system title bar. An optional listener is told when OK is pressed.
 */
package ru.ralledor.android.mytask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ru.ralledor.android.mytask.interfaces.EventHandler;

public class DialogShowText extends Dialog {

    /**
     * The only event code this dialog sends, passed to okClickListener when OK is pressed.
     */
    public static final int EVENT_OK = 10;

    private String title;
    private String content;

    /**
     * Set only by the four-argument constructor; null otherwise.
     */
    private EventHandler<DialogShowText> okClickListener;

    public DialogShowText(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    public DialogShowText(Context context, String title, String content, EventHandler<DialogShowText> okClickListener) {
        super(context);
        this.title = title;
        this.content = content;
        this.okClickListener = okClickListener;
    }

    /**
     * This constructor and the next leave title, content and the listener unset.
     */
    public DialogShowText(Context context, int theme) {
        super(context, theme);
    }

    protected DialogShowText(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_show_text);

        final TextView textContent = (TextView) findViewById(R.id.textContent);
        final TextView textTitle = (TextView) findViewById(R.id.textTitle);
        final View btnOk = findViewById(R.id.btnOk);

        // Title and content are copied into the views once, at creation; the fields have no
        // setters.
        textTitle.setText(title);
        textContent.setText(content);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog hides before the listener runs. The listener gets EVENT_OK and the
                // dialog, so it can show or dismiss it again. Without a listener it is dismissed.
                hide();

                if (okClickListener != null) {
                    okClickListener.handle(EVENT_OK, DialogShowText.this);
                } else {
                    dismiss();
                }
            }
        });

    }
}

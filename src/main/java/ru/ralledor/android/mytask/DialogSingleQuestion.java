/*
 * A yes/no dialog that shows one question, reports the user's choice to a QuestionHandler, then
 * hides itself.
 */
package ru.ralledor.android.mytask;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogSingleQuestion extends Dialog {

    /**
     * Both callbacks do nothing by default, so a subclass overrides only the answer it cares
     * about.
     */
    public static abstract class QuestionHandler {

        public void positive(DialogSingleQuestion dialog) {
        }

        public void negative(DialogSingleQuestion dialog) {
        }

    }

    /**
     * May be null; the buttons then just hide the dialog.
     */
    private final QuestionHandler handler;
    private String question;

    public DialogSingleQuestion(Context context, String question, QuestionHandler handler) {
        super(context);
        this.question = question;

        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before setContentView under Android's rules.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_single_question);

        final TextView textQuestion = (TextView) findViewById(R.id.textTitle);

        final View btnCancel = findViewById(R.id.btnCancel),
                btnYes = findViewById(R.id.btnYes);

        textQuestion.setText(question);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The handler runs while the dialog is still shown and receives it, so it can read
                // or reuse the dialog before the hide below.
                if (handler != null) {
                    handler.negative(DialogSingleQuestion.this);
                }

                hide();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (handler != null) {
                    handler.positive(DialogSingleQuestion.this);
                }

                hide();
            }
        });

    }

}

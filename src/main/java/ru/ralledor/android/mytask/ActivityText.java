/*
 * Shows a title and a body text taken from the two intent extras below. The extras bundle must be
 * present.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ActivityText extends ActivityBase
{
    /**
     * Launchers put the title under EXTRAS_TITLE and the body under EXTRAS_ABOUT.
     */
    public static final String EXTRAS_TITLE = "extrasTitle";
    public static final String EXTRAS_ABOUT = "extrasAbout";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_text);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        TextView textAbout = (TextView) findViewById(R.id.textText);

        textTitle.setText(extras.getString(EXTRAS_TITLE));
        textAbout.setText(extras.getString(EXTRAS_ABOUT));
    }
}

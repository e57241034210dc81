/*
 * Displays the act_media_comment layout and nothing else.
 */
package ru.ralledor.android.mytask;

import android.os.Bundle;

public class ActivityMediaComment extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_media_comment);
    }
}

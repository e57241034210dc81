/*
 * Inflates the action bar button layout as a detached ImageButton and sets the given drawable as
 * its background; the caller attaches the button.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;

public class UIFactory
{
	public static ImageButton getActionBarButton(int drawableId, Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root means the layout parameters from the XML are not applied
		// until the button is added to a parent.
		ImageButton btn = (ImageButton) inflater.inflate(R.layout.btn_for_actionbar, null);
		btn.setBackgroundResource(drawableId);
		
		return btn;
	}
}

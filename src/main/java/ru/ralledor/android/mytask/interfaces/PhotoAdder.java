/*
 * Callbacks for adding a photo, adding a comment and showing part info.
 */
package ru.ralledor.android.mytask.interfaces;

public interface PhotoAdder 
{
	public void addPhoto();

	public void addComment();

	public void partInfo();
}

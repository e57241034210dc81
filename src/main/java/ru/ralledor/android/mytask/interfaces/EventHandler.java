/*
 * Generic callback receiving an event code, CLICK or COMPLETE, with a payload.
 */
package ru.ralledor.android.mytask.interfaces;

public interface EventHandler<T> {
	final int CLICK = 0;
	final int COMPLETE = 1;
	
	public void handle(int eventId, T data);
}

/*
 * Passes pointer queries to the MotionEvent methods of the same names. Callers reach multi-touch
 * data through static calls that take the event, and each returns the event's own value unchanged.
 */
package app.common;

import android.view.MotionEvent;

class MotionEventHelper
{
	public static int getActionIndex(MotionEvent event)
	{
		return event.getActionIndex();
	}

	public static int findPointerIndex(MotionEvent event, int pointerId)
	{
		return event.findPointerIndex(pointerId);
	}

	public static int getPointerId(MotionEvent event, int index)
	{
		return event.getPointerId(index);
	}

	public static float getX(MotionEvent event, int index)
	{
		return event.getX(index);
	}

	public static float getY(MotionEvent event, int index)
	{
		return event.getY(index);
	}

	public static int getPointerCount(MotionEvent event)
	{
		return event.getPointerCount();
	}

}

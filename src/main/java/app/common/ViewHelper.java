/*
 * Static pass-throughs to View methods; setAccessibilityDelegate casts its Object argument to
 * View.AccessibilityDelegate.
 */
package app.common;

import android.view.View;

class ViewHelper
{
	public static void setAccessibilityDelegate(View view, Object delegate)
	{
		view.setAccessibilityDelegate((View.AccessibilityDelegate) delegate);
	}
	
	
	public static boolean canScrollHorizontally(View view, int step)
	{
		return view.canScrollHorizontally(step);
	}
}

/*
 * Static forwarders that read one pointer's X or Y velocity, in the units the last
 * computeCurrentVelocity call chose.
 */
package app.common;

import android.view.VelocityTracker;

/**
 * Per-pointer velocities of a VelocityTracker, after computeCurrentVelocity.
 */
class VelocityTrackerHelper
{
	public static float getXVelocity(VelocityTracker tracker, int pointerId)
	{
		return tracker.getXVelocity(pointerId);
	}

	public static float getYVelocity(VelocityTracker tracker, int pointerId)
	{
		return tracker.getYVelocity(pointerId);
	}
}

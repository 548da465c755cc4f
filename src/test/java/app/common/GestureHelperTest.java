/*
 * Feeds scripted touch sequences to GestureHelper's platform path and to its
 * LegacyGestureDetector, and expects both to report the same callbacks for a tap, a long press, a
 * drag and a fling. The listener logs the name of each callback. idle advances the Robolectric
 * main looper clock, so delayed long-press messages fire as that time passes.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureHelperTest
{
	private final List<String> calls = new ArrayList<String>();

	private final GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return calls.add("down");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return calls.add("tap");
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			calls.add("long");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
		{
			// A drag delivers many scroll calls, and recording scroll only once keeps the expected
			// lists short.
			if(!calls.contains("scroll"))
				calls.add("scroll");
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
		{
			return calls.add("fling");
		}
	};

	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Steps are pairs (ms after the previous event, y): a down, moves, then the up. */
	private List<String> gesture(Predicate<MotionEvent> detector, int... steps)
	{
		// A second of idle time first lets any timers left by the previous gesture run out before
		// the log is cleared.
		idle(1000);
		calls.clear();
		long down = SystemClock.uptimeMillis();
		for(int i = 0; i < steps.length; i += 2)
		{
			idle(steps[i]);
			// The first pair is the down, the last pair is the up, and any pairs between are
			// moves; every event shares the same down time and an x of 50.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < steps.length - 2 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			detector.test(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50, steps[i + 1], 0));
		}
		return new ArrayList<String>(calls);
	}

	private void checkGestures(Predicate<MotionEvent> detector)
	{
		assertEquals(Arrays.asList("down", "tap"), gesture(detector, 0, 10, 10, 10));
		// Holding still for 1500 ms lets the long press fire, and no tap follows the up.
		assertEquals(Arrays.asList("down", "long"), gesture(detector, 0, 10, 1500, 10));
		// a drag cancels the long press, and a release after a still finger is no fling
		assertEquals(Arrays.asList("down", "scroll"), gesture(detector, 0, 10, 10, 200, 1500, 200, 10, 200));
		// Moving 100 pixels every 10 ms gives the up enough speed to count as a fling.
		assertEquals(Arrays.asList("down", "scroll", "fling"), gesture(detector, 0, 10, 10, 100, 10, 200, 10, 300));
	}

	@Test
	public void platformPathReportsGestures()
	{
		GestureHelper helper = new GestureHelper(RuntimeEnvironment.getApplication(), listener);
		checkGestures(helper::onTouchEvent);
	}

	@Test
	public void legacyDetectorReportsGestures()
	{
		GestureHelper.LegacyGestureDetector legacy = new GestureHelper.LegacyGestureDetector(RuntimeEnvironment.getApplication(), listener, null);
		checkGestures(legacy::onTouchEvent);
	}
}

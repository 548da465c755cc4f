/*
 * Turns raw touch events into gesture callbacks on an OnGestureListener behind the GestureImpl
 * interface: the platform GestureDetector on API 17 and up, LegacyGestureDetector below that. The
 * legacy detector keeps the touch state in fields across calls to onTouchEvent and uses a Handler
 * with three delayed message kinds (show press, long press, double-tap timeout) to fire the
 * callbacks that depend on time. onTouchEvent schedules and removes those messages as downs, moves
 * and ups arrive, and MessageHandler reads the same fields when one fires. Scrolling is measured
 * on the focal point, the average of all pointers still down.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class GestureHelper
{
	private final GestureImpl impl;
	
	
	public GestureHelper(Context context, OnGestureListener listener)
	{
		this(context, listener, null);
	}
	
	
	/**
	 * handler may be null; both implementations accept that.
	 */
	public GestureHelper(Context context, OnGestureListener listener, Handler handler)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			impl = new ApiGestureDetector(context, listener, handler);
		else
			impl = new LegacyGestureDetector(context, listener, handler);
	}
	
	
	public boolean onTouchEvent(MotionEvent event)
	{
		return impl.onTouchEvent(event);
	}
	
	
	interface GestureImpl
	{
		boolean onTouchEvent(MotionEvent event);
	}
	
	
	static class ApiGestureDetector implements GestureImpl
	{
		
		private final GestureDetector detector;
		
		
		public ApiGestureDetector(Context context, OnGestureListener listener, Handler handler)
		{
			detector = new GestureDetector(context, listener, handler);
		}
		
		
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			return detector.onTouchEvent(event);
		}
	}
	
	
	static class LegacyGestureDetector implements GestureImpl
	{
		
		/**
		 * Slops are kept squared so distance checks compare squared lengths without a square root.
		 */
		private int touchSlopSquare;
		private int doubleTapSlopSquare;
		/**
		 * Static timeouts read once when the class loads.
		 */
		private final static int longPressTimeout = ViewConfiguration.getLongPressTimeout();
		private final static int tapTimeout = ViewConfiguration.getTapTimeout();
		private final static int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		private final Handler handler;
		private final OnGestureListener listener;
		private OnDoubleTapListener doubleTapListener;
		private int maximumFlingVelocity;
		private int minimumFlingVelocity;
		/**
		 * stillDown is true between a down and its up; the double-tap timeout uses it to report a
		 * confirmed single tap only while no finger is down.
		 */
		private boolean stillDown;
		private boolean inLongPress;
		private boolean inDoubleTap;
		/**
		 * alwaysInTapRegion stays true until the focal point moves past the touch slop from the
		 * down point; while true, an up counts as a tap.
		 */
		private boolean alwaysInTapRegion;
		private boolean alwaysInBiggerTapRegion;
		/**
		 * currentDownEvent and previousUpEvent are copies obtained here and recycled when
		 * replaced, so they stay valid after the platform reuses the originals.
		 */
		private MotionEvent currentDownEvent;
		private MotionEvent previousUpEvent;
		
		/**
		 * Whether long presses are reported.
		 */
		private boolean longpressEnabled;
		
		/**
		 * Determines speed during touch scrolling
		 */
		private VelocityTracker velocityTracker;
		private float lastFocusX;
		private float lastFocusY;
		private float downFocusX;
		private float downFocusY;
		
		
		public LegacyGestureDetector(Context context, OnGestureListener listener,
			Handler handler)
		{
			// Messages run on the given handler's looper, or on the current thread's looper when
			// none is given.
			if (handler != null)
				this.handler = new MessageHandler(handler);
			else
				this.handler = new MessageHandler();
			
			this.listener = listener;
			
			// A listener that also implements OnDoubleTapListener gets double-tap callbacks
			// without a separate call.
			if (listener instanceof OnDoubleTapListener)
				setDoubleTapListener((OnDoubleTapListener) listener);
			
			configure(context);
		}
		
		
		private void configure(Context context)
		{
			if (context == null)
				throw new IllegalArgumentException("Context must not be null");
			
			if (listener == null)
				throw new IllegalArgumentException("OnGestureListener must not be null");
			
			longpressEnabled = true;
			
			ViewConfiguration config = ViewConfiguration.get(context);
			int touchSlop = config.getScaledTouchSlop();
			int doubleTapSlop = config.getScaledDoubleTapSlop();
			minimumFlingVelocity = config.getScaledMinimumFlingVelocity();
			maximumFlingVelocity = config.getScaledMaximumFlingVelocity();
			// E.g. a touch slop of 16 pixels gives 256, compared against dx*dx+dy*dy below.
			touchSlopSquare = touchSlop * touchSlop;
			doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
		}
		
		
		public void setDoubleTapListener(OnDoubleTapListener onDoubleTapListener)
		{
			this.doubleTapListener = onDoubleTapListener;
		}
		
		
		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
			final int action = ev.getAction();
			boolean handled = false;
			
			if (velocityTracker == null)
				velocityTracker = VelocityTracker.obtain();
			
			velocityTracker.addMovement(ev);
			
			// On POINTER_UP the lifting pointer is left out of the average; pointers at (100,200)
			// and (300,400) give focus (200,300), and when the second lifts div is 1, so the focus
			// becomes (100,200).
			final boolean pointerUp =
				(action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
			final int skipIndex = pointerUp ? MotionEventHelper.getActionIndex(ev) : -1;
			
			// Determine focal point
			float sumX = 0, sumY = 0;
			final int count = MotionEventHelper.getPointerCount(ev);
			for (int i = 0; i < count; i++)
			{
				if (skipIndex == i)
					continue;
				
				sumX += MotionEventHelper.getX(ev, i);
				sumY += MotionEventHelper.getY(ev, i);
			}
			final int div = pointerUp ? count - 1 : count;
			final float focusX = sumX / div;
			final float focusY = sumY / div;
			
			switch (action & MotionEvent.ACTION_MASK)
			{
				// A new pointer shifts the focal point, so the scroll origin is reset to avoid a
				// jump, and tap and long-press detection are cancelled.
				case MotionEvent.ACTION_POINTER_DOWN:
					lastFocusX = focusX;
					downFocusX = focusX;
					lastFocusY = focusY;
					downFocusY = focusY;
					// Cancel long press and taps
					cancelTaps();
					break;
				
				case MotionEvent.ACTION_POINTER_UP:
					lastFocusX = focusX;
					downFocusX = focusX;
					lastFocusY = focusY;
					downFocusY = focusY;
					
					// Check the dot product of current velocities.
					// If the pointer that left was opposing another velocity vector, clear.
					velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
					final int upIndex = MotionEventHelper.getActionIndex(ev);
					final int id1 = MotionEventHelper.getPointerId(ev, upIndex);
					final float x1 = VelocityTrackerHelper.getXVelocity(velocityTracker, id1);
					final float y1 = VelocityTrackerHelper.getYVelocity(velocityTracker, id1);
					for (int i = 0; i < count; i++)
					{
						if (i == upIndex)
							continue;
						
						final int id2 = MotionEventHelper.getPointerId(ev, i);
						final float x = x1 * VelocityTrackerHelper.getXVelocity(velocityTracker, id2);
						final float y = y1 * VelocityTrackerHelper.getYVelocity(velocityTracker, id2);
						
						final float dot = x + y;
						if (dot < 0)
						{
							velocityTracker.clear();
							break;
						}
					}
					break;
				
				case MotionEvent.ACTION_DOWN:
					// A pending double-tap timeout means the previous tap ended recently; if the
					// taps are also close enough this down is a second tap, otherwise the timeout
					// is scheduled, and if it fires with no finger down it reports a confirmed
					// single tap.
					if (doubleTapListener != null)
					{
						boolean hadTapMessage = handler.hasMessages(MESSAGE_DOUBLE_TAP);
						if (hadTapMessage)
							handler.removeMessages(MESSAGE_DOUBLE_TAP);
						if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage &&
							isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev))
						{
							// This is a second tap
							inDoubleTap = true;
							// Give a callback with the first tap of the double-tap
							handled |= doubleTapListener.onDoubleTap(currentDownEvent);
							// Give a callback with down event of the double-tap
							handled |= doubleTapListener.onDoubleTapEvent(ev);
						}
						else
						{
							// This is a first tap
							handler.sendEmptyMessageDelayed(MESSAGE_DOUBLE_TAP, DOUBLE_TAP_TIMEOUT);
						}
					}
					
					lastFocusX = focusX;
					downFocusX = focusX;
					lastFocusY = focusY;
					downFocusY = focusY;
					if (currentDownEvent != null)
						currentDownEvent.recycle();
					currentDownEvent = MotionEvent.obtain(ev);
					alwaysInTapRegion = true;
					alwaysInBiggerTapRegion = true;
					stillDown = true;
					inLongPress = false;
					
					// Long press fires at down time plus tap and long-press timeouts, show press
					// at down time plus tap timeout; e.g. 100 ms and 500 ms give show press at 100
					// ms and long press at 600 ms unless a move or up removes them.
					if (longpressEnabled)
					{
						handler.removeMessages(MESSAGE_LONG_PRESS);
						handler.sendEmptyMessageAtTime(MESSAGE_LONG_PRESS,
							currentDownEvent.getDownTime()
								+ TAP_TIMEOUT + LONGPRESS_TIMEOUT);
					}
					handler.sendEmptyMessageAtTime(MESSAGE_SHOW_PRESS,
						currentDownEvent.getDownTime() + TAP_TIMEOUT);
					handled |= listener.onDown(ev);
					break;
				
				case MotionEvent.ACTION_MOVE:
					if (inLongPress)
						break;
					// Scroll distances run from the last reported focus and are positive when the
					// finger moves left or up.
					float scrollX = lastFocusX - focusX;
					float scrollY = lastFocusY - focusY;
					if (inDoubleTap)
					{
						// Give the move events of the double-tap
						handled |= doubleTapListener.onDoubleTapEvent(ev);
					}
					else if (alwaysInTapRegion)
					{
						// Only the first move past the slop reports a scroll and removes the
						// pending timed messages, since from then on the gesture is no longer a
						// tap.
						final int deltaX = (int) (focusX - downFocusX);
						final int deltaY = (int) (focusY - downFocusY);
						int distance = (deltaX * deltaX) + (deltaY * deltaY);
						if (distance > touchSlopSquare)
						{
							handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
							lastFocusX = focusX;
							lastFocusY = focusY;
							alwaysInTapRegion = false;
							handler.removeMessages(MESSAGE_DOUBLE_TAP);
							handler.removeMessages(MESSAGE_SHOW_PRESS);
							handler.removeMessages(MESSAGE_LONG_PRESS);
						}
						if (distance > touchSlopSquare)
							alwaysInBiggerTapRegion = false;
					}
					else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1))
					{
						handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
						lastFocusX = focusX;
						lastFocusY = focusY;
					}
					break;
				
				case MotionEvent.ACTION_UP:
					stillDown = false;
					// A copy is kept because listeners may change ev.
					MotionEvent currentUpEvent = MotionEvent.obtain(ev);
					if (inDoubleTap)
					{
						// Finally, give the up event of the double-tap
						handled |= doubleTapListener.onDoubleTapEvent(ev);
					}
					else if (inLongPress)
					{
						handler.removeMessages(MESSAGE_DOUBLE_TAP);
						inLongPress = false;
					}
					else if (alwaysInTapRegion)
					{
						handled = listener.onSingleTapUp(ev);
					}
					else
					{
						// A fling must travel the minimum tap distance
						final VelocityTracker velocityTracker = this.velocityTracker;
						final int pointerId = MotionEventHelper.getPointerId(ev, 0);
						velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
						final float velocityY =
							VelocityTrackerHelper.getYVelocity(velocityTracker, pointerId);
						final float velocityX =
							VelocityTrackerHelper.getXVelocity(velocityTracker, pointerId);
						
						if ((Math.abs(velocityY) > minimumFlingVelocity) ||
							(Math.abs(velocityX) > minimumFlingVelocity))
						{
							handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
						}
					}
					if (previousUpEvent != null)
						previousUpEvent.recycle();
					// Hold the event we obtained above - listeners may have
					// changed the original.
					previousUpEvent = currentUpEvent;
					// The tracker is recycled on every up and obtained again on the next event.
					if (velocityTracker != null)
					{
						// This may have been cleared when we called out to the
						// application above.
						velocityTracker.recycle();
						velocityTracker = null;
					}
					inDoubleTap = false;
					// The double-tap timeout is left pending so the next down can still detect a
					// second tap.
					handler.removeMessages(MESSAGE_SHOW_PRESS);
					handler.removeMessages(MESSAGE_LONG_PRESS);
					break;
				
				case MotionEvent.ACTION_CANCEL:
					cancel();
					break;
			}
			
			return handled;
		}
		
		
		/**
		 * Cancel all messages
		 */
		private void cancel()
		{
			handler.removeMessages(MESSAGE_SHOW_PRESS);
			handler.removeMessages(MESSAGE_LONG_PRESS);
			handler.removeMessages(MESSAGE_DOUBLE_TAP);
			velocityTracker.recycle();
			velocityTracker = null;
			inDoubleTap = false;
			alwaysInTapRegion = false;
			stillDown = false;
			alwaysInBiggerTapRegion = false;
			
			if (inLongPress)
				inLongPress = false;
		}
		
		
		/**
		 * Cancel taps-related messages
		 */
		private void cancelTaps()
		{
			handler.removeMessages(MESSAGE_SHOW_PRESS);
			handler.removeMessages(MESSAGE_LONG_PRESS);
			handler.removeMessages(MESSAGE_DOUBLE_TAP);
			inDoubleTap = false;
			alwaysInTapRegion = false;
			alwaysInBiggerTapRegion = false;
			
			if (inLongPress)
				inLongPress = false;
		}
		
		
		private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
			MotionEvent secondDown)
		{
			// A double tap needs the first tap to have stayed in the tap region, the second down
			// to follow the first up within the double-tap timeout, and the two downs to lie
			// within the double-tap slop.
			if (!alwaysInBiggerTapRegion)
				return false;
			
			if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT)
				return false;
			
			int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
			int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
			return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
		}
		
		
		private final static int
			MESSAGE_SHOW_PRESS = 1, MESSAGE_LONG_PRESS = 2, MESSAGE_DOUBLE_TAP = 3;
		
		class MessageHandler extends Handler
		{
			
			MessageHandler()
			{
				super();
			}
			
			
			MessageHandler(Handler handler)
			{
				super(handler.getLooper());
			}
			
			
			@Override
			public void handleMessage(Message msg)
			{
				// Runs on the handler's looper after the delay set in onTouchEvent, reading
				// currentDownEvent as it is when the message fires.
				switch (msg.what)
				{
					case MESSAGE_SHOW_PRESS:
						listener.onShowPress(currentDownEvent);
						break;
					
					case MESSAGE_LONG_PRESS:
						dispatchLongPress();
						break;
					
					case MESSAGE_DOUBLE_TAP:
						if (doubleTapListener != null)
						{
							if (!stillDown)
								doubleTapListener.onSingleTapConfirmed(currentDownEvent);
						}
						break;
					
					default:
						// Only the three message kinds above are ever posted.
						throw new RuntimeException("Unknown message " + msg);
				}
			}
		}
		
		private static final long DOUBLE_TAP_TIMEOUT = doubleTapTimeout;
		private static final long LONGPRESS_TIMEOUT = longPressTimeout;
		private static final long TAP_TIMEOUT = tapTimeout;
		
		
		/**
		 * Removing the double-tap timeout stops a confirmed single tap, and inLongPress makes
		 * later moves ignored and the up end the press without a tap.
		 */
		private void dispatchLongPress()
		{
			handler.removeMessages(MESSAGE_DOUBLE_TAP);
			inLongPress = true;
			listener.onLongPress(currentDownEvent);
		}
	}
}

package com.lorvira.midi2audiodemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app on its host, Robolectric, and prints what the main screen shows: its texts and
 * buttons, and any dialog open over it. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@Test
	public void launch() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		// background tasks finish on their own thread, then post to the main looper
		for(int i = 0; i < 60; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if(dialog != null && dialog.isShowing())
		{
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(View view, String indent)
	{
		if(view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			String kind = view.isClickable() ? "[button] " : "";
			System.out.println(indent + kind + ((TextView) view).getText());
		}
		else if(view instanceof ImageButton)
		{
			System.out.println(indent + "[image button] " + view.getResources().getResourceEntryName(view.getId()));
		}
		if(view instanceof ListView)
		{
			ListView list = (ListView) view;
			for(int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			{
				System.out.println(indent + "[row] " + list.getAdapter().getItem(i));
			}
		}
		else if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for(int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i), indent);
			}
		}
	}
}

package app.common;

import android.app.Activity;
import android.widget.ImageButton;

import java.util.LinkedHashMap;

/**
 * Keeps buttons that switch between two states, each showing its inactive image (such as play)
 * or its active image (such as stop) on the matching background.
 */
public class PlayToggler
{
	public int activeBackground;
	public int inactiveBackground;
	private Activity activity;
	private final LinkedHashMap<Integer, int[]> buttons = new LinkedHashMap<Integer, int[]>();
	private final LinkedHashMap<Integer, Boolean> states = new LinkedHashMap<Integer, Boolean>();

	public PlayToggler(Activity activity)
	{
		this.activity = activity;
	}

	public void addButton(int id, int inactiveImage, int activeImage)
	{
		buttons.put(id, new int[]{inactiveImage, activeImage});
		states.put(id, false);
	}

	/**
	 * Switches the button's state and returns the new one; an unknown id stays inactive.
	 */
	public boolean toggle(int id)
	{
		if(!buttons.containsKey(id))
		{
			return false;
		}
		states.put(id, !states.get(id));
		refresh(id);
		return states.get(id);
	}

	public void setActive(int id)
	{
		states.put(id, true);
	}

	public void setInactive(int id)
	{
		states.put(id, false);
	}

	/**
	 * Points the buttons at another activity's views, as after a rebuilt layout.
	 */
	public void attach(Activity activity)
	{
		this.activity = activity;
	}

	public void refresh(int id)
	{
		ImageButton button = (ImageButton) activity.findViewById(id);
		int[] images = buttons.get(id);
		if(button == null || images == null)
		{
			return;
		}
		boolean active = states.get(id);
		button.setImageResource(active ? images[1] : images[0]);
		button.setBackgroundResource(active ? activeBackground : inactiveBackground);
	}

	public void refreshAll()
	{
		for(int id : buttons.keySet())
		{
			refresh(id);
		}
	}
}

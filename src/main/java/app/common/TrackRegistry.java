/*
 * Shows each track of the static controller as one row. Tapping a row opens a Play/Mute/Solo
 * dialog; the choice sets that track's flags, syncTrackStates hands them to the engine, and the
 * rows are rebuilt.
 */
package app.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvira.midi2audiodemo.R;

import java.util.ArrayList;

/**
 * The tracks screen: the loaded file's tracks as controller holds them, each played, muted or
 * soloed; every change goes to the engine at once.
 */
public class TrackRegistry extends BaseActivity
{
	/**
	 * Must be set before the screen opens, because onCreate reads its tracks straight away.
	 */
	public static RecordController controller;
	private static final String[] STATES = {"Play", "Mute", "Solo"};
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracks);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.trackList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				showListDialog(STATES, adapter.getItem(position), new SelectionRunnable()
				{
					public void run()
					{
						// A dismissed dialog gives -1 and leaves the track unchanged.
						if(selectedIndex < 0)
						{
							return;
						}
						MidiChannel track = controller.tracks.get(position);
						// Play (0) clears both flags, while Mute and Solo each set only their own
						// flag, so this dialog never leaves both set.
						track.muted = selectedIndex == 1;
						track.solo = selectedIndex == 2;
						controller.syncTrackStates();
						refresh();
					}
				}, true);
			}
		});
		refresh();
	}

	private void refresh()
	{
		adapter.clear();
		for(MidiChannel track : controller.tracks)
		{
			// Channels are shown one-based, e.g. channel 0 as "channel 1".
			adapter.add(track.displayName + " (channel " + (track.channel + 1) + ", " + track.noteCount + " notes)"
				+ (track.solo ? " - solo" : track.muted ? " - muted" : ""));
		}
	}
}

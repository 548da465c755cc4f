package com.lorvira.midi2audiodemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import app.common.FileChooserActivity;
import app.common.MidiPlayer;

import com.un4seen.bass.BASSMIDI;

/**
 * Starts MainActivity on Robolectric as a user would and drives it: clicks, dialogs, the file
 * chooser and background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;
	protected ShadowActivity.IntentForResult request;

	protected static File storage()
	{
		return Environment.getExternalStorageDirectory();
	}

	protected MainActivity start()
	{
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		main = controller.get();
		settle();
		return main;
	}

	/**
	 * Runs the main looper until no background task shows its progress, then 300 ms more for
	 * delayed steps, and again while a delayed step started another task.
	 */
	protected static void settle()
	{
		long end = System.currentTimeMillis() + 60000;
		do
		{
			do
			{
				try
				{
					Thread.sleep(20);
				}
				catch(InterruptedException e)
				{
					throw new RuntimeException(e);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
			while(busy() && System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		while(busy() && System.currentTimeMillis() < end);
	}

	private static boolean busy()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	protected static AlertDialog dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String dialogText()
	{
		ShadowAlertDialog shadow = shadowOf(dialog());
		return shadow.getTitle() + "\n" + shadow.getMessage();
	}

	protected static void chooseItem(int index)
	{
		shadowOf(dialog()).clickOnItem(index);
		settle();
	}

	protected static void clickYes()
	{
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	protected String text(int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	protected void click(int id)
	{
		main.findViewById(id).performClick();
		settle();
	}

	/**
	 * Opens the chooser that the activity started, picks name in it, and hands its result back.
	 */
	protected static void pick(Activity opener, String name)
	{
		ShadowActivity.IntentForResult request = shadowOf(opener).getNextStartedActivityForResult();
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, request.intent).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.fileList);
		for(int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if(list.getAdapter().getItem(i).toString().equals(name))
			{
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(opener).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle();
	}

	protected static MidiPlayer player() throws Exception
	{
		Field field = MainActivity.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MidiPlayer) field.get(null);
	}

	/**
	 * The value of a MIDI event on a channel of the main screen's engine stream.
	 */
	protected static int event(int channel, int event) throws Exception
	{
		return BASSMIDI.BASS_MIDI_StreamGetEvent(player().getStreamHandle(), channel, event);
	}

	/**
	 * Creates the screen that the main screen started for a result.
	 */
	protected <T extends Activity> T openScreen(Class<T> type)
	{
		request = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	/**
	 * Closes the screen with back and hands its result to the main screen.
	 */
	protected void closeScreen(Activity screen)
	{
		screen.onBackPressed();
		shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	protected static File soundfont(File dir) throws Exception
	{
		dir.mkdirs();
		File file = new File(dir, "gm.sf2");
		Files.copy(Paths.get("/usr/share/sounds/sf2/TimGM6mb.sf2"), file.toPath());
		return file;
	}

	/**
	 * A MIDI file: one quarter-note a beat on each of the channels, channel c with program c + 1.
	 */
	protected static File midi(File dir, String name, int ppqn, int bpm, int beats, int... channels) throws Exception
	{
		Sequence sequence = new Sequence(Sequence.PPQ, ppqn);
		int micros = 60000000 / bpm;
		Track first = sequence.createTrack();
		first.add(new MidiEvent(new MetaMessage(0x51, new byte[]{(byte) (micros >> 16), (byte) (micros >> 8), (byte) micros}, 3), 0));
		for(int channel : channels)
		{
			Track track = sequence.createTrack();
			track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, channel, channel + 1, 0), 0));
			for(int beat = 0; beat < beats; beat++)
			{
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, 60, 100), beat * ppqn));
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, 60, 0), beat * ppqn + ppqn - 1));
			}
		}
		dir.mkdirs();
		File file = new File(dir, name);
		MidiSystem.write(sequence, 1, file);
		return file;
	}

	/**
	 * Starts the app, loads the soundfont that its search offers, and opens the MIDI file (which
	 * lies in the storage root) through the chooser.
	 */
	protected MainActivity startWith(File midiFile) throws Exception
	{
		soundfont(new File(storage(), "sf"));
		start();
		chooseItem(0);
		main.ejectClick(null);
		pick(main, midiFile.getName());
		return main;
	}
}

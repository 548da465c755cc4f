/*
 * Drives FileChooserActivity as the main screen opens it: listing, search filtering, moving up,
 * cancelling, picking from a filtered list, and long presses that share or delete a file or choose
 * a folder. The chooser is built from the intent that MainActivity started. Its results are read
 * from static FileChooserActivity fields, or handed back to the main screen by hand.
 */
package com.lorvira.midi2audiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;

import app.common.FileChooserActivity;
import app.common.ModeFlags;

public class ChooserTest extends AppTestBase
{
	private FileChooserActivity chooser;

	private void open()
	{
		chooser = openScreen(FileChooserActivity.class);
		settle();
	}

	private ListView list()
	{
		return (ListView) chooser.findViewById(R.id.fileList);
	}

	private String rows()
	{
		StringBuilder rows = new StringBuilder();
		for(int i = 0; i < list().getAdapter().getCount(); i++)
		{
			rows.append(list().getAdapter().getItem(i)).append(';');
		}
		return rows.toString();
	}

	private void longPress(int position)
	{
		// Calls the long-click listener directly and requires it to report the press as handled.
		assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position));
		settle();
	}

	private void search(String text)
	{
		((EditText) chooser.findViewById(R.id.txtSearch)).setText(text);
		settle();
	}

	@Test
	public void browsesFiltersAndPicks() throws Exception
	{
		File dir = new File(storage(), "fonts");
		new File(dir, "zeta").mkdirs();
		for(String name : new String[]{"b.sf2", "a.sf2", "notes.txt", ".hidden.sf2"})
		{
			new File(dir, name).createNewFile();
		}
		start();
		// Pointing the saved soundfont path at b.sf2 makes the chooser open in that file's folder.
		ModeFlags.soundfontPath = new File(dir, "b.sf2").getAbsolutePath();
		main.selectSFClick(null);
		open();
		// The folder comes first, then the .sf2 files by name; notes.txt and the dot-file are left
		// out, and the header counts the two files.
		assertEquals("zeta;a.sf2;b.sf2;", rows());
		assertTrue(((android.widget.TextView) chooser.findViewById(R.id.txtFileSelFolderName)).getText()
			.toString().startsWith(dir.getAbsolutePath() + " (2 "));

		// The filter ignores case, so "B." matches only b.sf2.
		search("B.");
		assertEquals("b.sf2;", rows());
		chooser.clearClick(null);
		settle();
		assertEquals("zeta;a.sf2;b.sf2;", rows());

		chooser.navigateUpClick(null);
		// Going up from the folder reaches the storage root, while going up from "/" stays at "/".
		assertEquals(storage().getAbsolutePath(), FileChooserActivity.currentDir.getAbsolutePath());
		FileChooserActivity.currentDir = new File("/");
		chooser.navigateUpClick(null);
		assertEquals("/", FileChooserActivity.currentDir.getPath());
		closeScreen(chooser);
		// Closing with back leaves an index of -1 and no file.
		assertEquals(-1, FileChooserActivity.result.index);
		assertNull(FileChooserActivity.result.file);

		// with search text the result list holds the folder's matching files, index the chosen one
		main.selectSFClick(null);
		open();
		search("b");
		// Row 0 of the filtered list is b.sf2, which is index 1 in the folder's list of a.sf2 and
		// b.sf2.
		list().performItemClick(null, 0, 0);
		assertTrue(chooser.isFinishing());
		assertEquals(2, FileChooserActivity.result.list.size());
		assertEquals(1, FileChooserActivity.result.index);
		assertEquals("b.sf2", FileChooserActivity.result.file.getName());
	}

	@Test
	public void longPressChoosesFolderOrDeletesAndSharesFile() throws Exception
	{
		File dir = new File(storage(), "out");
		new File(dir, "keep").mkdirs();
		File song = new File(dir, "song.wav");
		song.createNewFile();
		start();
		ModeFlags.exportDir = dir.getAbsolutePath();
		main.selectWaveExportDir(null);
		open();
		// In export-folder mode the .wav file is listed beside the folder.
		assertEquals("keep;song.wav;", rows());

		longPress(1);
		// Item 1 of the long-press menu shares the file through a chooser intent that wraps
		// ACTION_SEND.
		chooseItem(1);
		Intent share = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		longPress(1);
		chooseItem(0);
		// Delete asks first: the file survives until the positive button is pressed, and then the
		// list is reloaded without it.
		assertTrue(song.exists());
		clickYes();
		assertFalse(song.exists());
		assertEquals("keep;", rows());

		longPress(0);
		// A long press on a folder picks it; its result is handed back using the request saved by
		// openScreen, and the export button then shows the folder's path.
		shadowOf(main).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle();
		assertEquals(new File(dir, "keep").getAbsolutePath(), text(R.id.btnExportDirWav));
	}
}

package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The app's base screen: dialogs, background tasks, launching screens and the file chooser,
 * view helpers and the item list.
 */
public class BaseActivity extends Activity
{
	private static final int CHOOSER_REQUEST = 4711;

	public static boolean debugMode;
	public static boolean testMode;
	public static String appName = "";
	public static int appNameRes;
	public boolean exitRequested;
	protected ArrayList<RunnableItem> items;
	protected AboutInfo infoProvider = new AboutInfo(this);
	protected ResourceBundle resourceBundle;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progress;
	private NavigationState chooserCallback;
	private boolean settingsPending;
	private long resumedAt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UiHelper.activity = this;
		AppContext.getInstance().register(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumedAt = System.currentTimeMillis();
	}

	@Override
	protected void onPause()
	{
		AppSettings.secondsActive += (int) ((System.currentTimeMillis() - resumedAt) / 1000);
		super.onPause();
	}

	public void hideTitleBar()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * A bundle of that name, when the class path holds one.
	 */
	public void loadResourceBundle(String name)
	{
		try
		{
			resourceBundle = ResourceBundle.getBundle(name);
		}
		catch(MissingResourceException e)
		{
			resourceBundle = null;
		}
	}

	/**
	 * The base start-up: AppSettings are read from the first preferences file that the app opens
	 * after this, which is its own settings file.
	 */
	public void initBase()
	{
		items = null;
		settingsPending = true;
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode)
	{
		SharedPreferences prefs = super.getSharedPreferences(name, mode);
		if(settingsPending)
		{
			settingsPending = false;
			AppSettings.load(prefs);
		}
		return prefs;
	}

	/**
	 * The storage folder for the app's files; without external storage, the app's own folder.
	 */
	public String getStorageDirectory(String name)
	{
		FileUtils.externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if(FileUtils.externalStorageAvailable)
		{
			return FileUtils.getStorageRoot();
		}
		AppSettings.noSdCardShownCount++;
		showShortToast("No storage card found: " + name + " keeps its files in its own folder.");
		return getFilesDir().getAbsolutePath();
	}

	/**
	 * Runs background on a thread while a progress dialog shows message, then hands its success,
	 * warning and error to completion and runs that on the UI thread.
	 */
	public void runInBackground(String message, final TaskState background, final TaskState completion)
	{
		progress = ProgressDialog.show(this, "", message, true, false);
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					background.run();
				}
				catch(Exception e)
				{
					background.success = false;
					background.error = new ErrorHolder(e.getMessage());
				}
				handler.post(new Runnable()
				{
					public void run()
					{
						dismissProgress();
						completion.success = background.success;
						completion.warning = background.warning;
						completion.error = background.error;
						completion.run();
					}
				});
			}
		}).start();
	}

	private void dismissProgress()
	{
		if(progress != null && progress.isShowing())
		{
			progress.dismiss();
		}
		progress = null;
	}

	/**
	 * Shows text in the running task's progress dialog; may be called from any thread.
	 */
	public void showBlockingProgress(final String text)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				if(progress != null)
				{
					progress.setMessage(text);
				}
			}
		});
	}

	public void runDelayed(Runnable runnable, long delayMillis)
	{
		handler.postDelayed(runnable, delayMillis);
	}

	public void showListDialog(String[] values, String title, SelectionRunnable onSelect, boolean cancelable)
	{
		showListDialog(values, title, onSelect, cancelable, 0);
	}

	public void showListDialog(ArrayList<String> values, String title, SelectionRunnable onSelect, boolean cancelable, int position)
	{
		showListDialog(ListUtils.toArray(values), title, onSelect, cancelable, position);
	}

	/**
	 * The list opens scrolled to position. Choosing a row runs onSelect with its index and text;
	 * dismissing the dialog runs it with -1.
	 */
	public void showListDialog(final String[] values, String title, final SelectionRunnable onSelect, boolean cancelable, int position)
	{
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setCancelable(cancelable)
			.setItems(values, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					onSelect.selectedIndex = which;
					onSelect.selection = which;
					onSelect.selectedValue = values[which];
					onSelect.run();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					onSelect.selectedIndex = -1;
					onSelect.selection = -1;
					onSelect.selectedValue = null;
					onSelect.run();
				}
			}).create();
		dialog.show();
		dialog.getListView().setSelection(position);
	}

	public static void showInfo(String message)
	{
		UiHelper.activity.showInfo("", message);
	}

	public void showInfo(String title, String message)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public void showError(String message)
	{
		showInfo("Error", message);
	}

	public void showMessage(String title, String message)
	{
		showInfo(title, message);
	}

	public void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showConfirmDialog(String title, String message, Runnable onYes, Runnable onNo, boolean cancelable, int icon)
	{
		showConfirmDialog(title, message, onYes, onNo, cancelable, icon, "Yes", "No");
	}

	public void showConfirmDialog(String title, String message, final Runnable onYes, final Runnable onNo, boolean cancelable, int icon, String yesText, String noText)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(icon).setCancelable(cancelable)
			.setPositiveButton(yesText, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(onYes != null)
					{
						onYes.run();
					}
				}
			}).setNegativeButton(noText, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(onNo != null)
					{
						onNo.run();
					}
				}
			}).show();
	}

	public void showQuestionDialog(String title, String message, Runnable onYes, Runnable onNo, boolean cancelable)
	{
		showConfirmDialog(title, message, onYes, onNo, cancelable, android.R.drawable.ic_dialog_info);
	}

	/**
	 * Asks for a text. On OK the check, when given, gets the text first and may set it to null to
	 * refuse it; otherwise onEnter runs with the text (the check's, if it changed it).
	 */
	public void showTextInput(String title, String initialText, final ResultHolder onEnter, final ResultHolder check)
	{
		final EditText input = new EditText(this);
		input.setText(initialText);
		new AlertDialog.Builder(this).setTitle(title).setView(input)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					String text = input.getText().toString();
					if(check != null)
					{
						check.text = text;
						check.run();
						if(check.text == null)
						{
							return;
						}
						text = check.text;
					}
					onEnter.text = text;
					onEnter.run();
				}
			}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Asks for a file name in folder; onEnter gets the whole path, with extension added when the
	 * name has none.
	 */
	public void promptFileName(final String folder, final String extension, String name, final ResultHolder onEnter)
	{
		showTextInput("File name", name, new ResultHolder()
		{
			public void run()
			{
				String fileName = text.trim();
				if(fileName.length() == 0)
				{
					return;
				}
				if(!fileName.toLowerCase().endsWith(extension.toLowerCase()))
				{
					fileName += extension;
				}
				onEnter.text = FileUtils.joinPath(folder, fileName);
				onEnter.run();
			}
		}, null);
	}

	/**
	 * Lists the entries; choosing one does what it says, then onSelect runs.
	 */
	public void showAppList(final ArrayList<AppEntry> entries, String title, final SelectionRunnable onSelect)
	{
		String[] titles = new String[entries.size()];
		for(int i = 0; i < titles.length; i++)
		{
			titles[i] = entries.get(i).title;
		}
		showListDialog(titles, title, new SelectionRunnable()
		{
			public void run()
			{
				if(selectedIndex >= 0)
				{
					entries.get(selectedIndex).run();
				}
				onSelect.selectedIndex = selectedIndex;
				onSelect.selection = selectedIndex;
				onSelect.selectedValue = selectedValue;
				onSelect.run();
			}
		}, true);
	}

	/**
	 * The base list is empty; subclasses fill items with their own entries.
	 */
	protected void clearItems(boolean clearImmediately)
	{
		if(items == null || clearImmediately)
		{
			items = new ArrayList<RunnableItem>();
		}
	}

	/**
	 * Shows the app's item list; choosing an entry runs it.
	 */
	public void showItemList()
	{
		clearItems(false);
		String[] titles = new String[items.size()];
		for(int i = 0; i < titles.length; i++)
		{
			titles[i] = items.get(i).title;
		}
		showListDialog(titles, getString(appNameRes), new SelectionRunnable()
		{
			public void run()
			{
				if(selectedIndex >= 0)
				{
					items.get(selectedIndex).execute();
				}
			}
		}, true);
	}

	/**
	 * Opens the chooser for a folder: a long press on a folder chooses it.
	 */
	public void showPathChooser(String title, NavigationState onChosen)
	{
		FileChooserActivity.extraCaption = "Long-press a folder to choose it.";
		FileChooserActivity.wildcards = new String[0];
		FileChooserActivity.result = null;
		FileChooserActivity.folderResult = onChosen;
		openChooser(title, new File(PathUtils.isEmpty(ModeFlags.exportDir) ? FileUtils.getStorageRoot() : ModeFlags.exportDir), onChosen, CHOOSER_REQUEST);
	}

	public void launchActivity(Class<?> activityClass)
	{
		startActivity(new Intent(this, activityClass));
	}

	public void launchActivityForResult(Class<?> activityClass, int requestCode)
	{
		startActivityForResult(new Intent(this, activityClass), requestCode);
	}

	/**
	 * Opens the chooser for a file with one of the extensions; the path comes back in the result's
	 * "string" extra under requestCode.
	 */
	public void launchActivityForResult(String title, File folder, int requestCode, String[] extensions)
	{
		FileChooserActivity.wildcards = extensions;
		FileChooserActivity.result = null;
		openChooser(title, folder, null, requestCode);
	}

	/**
	 * Opens the chooser for a file with one of the extensions; onChosen runs when it closes.
	 */
	public void launchActivityForResult(String title, File folder, NavigationState onChosen, String[] extensions)
	{
		FileChooserActivity.wildcards = extensions;
		FileChooserActivity.result = onChosen;
		openChooser(title, folder, onChosen, CHOOSER_REQUEST);
	}

	private void openChooser(String title, File folder, NavigationState onChosen, int requestCode)
	{
		FileChooserActivity.title = title;
		FileChooserActivity.currentDir = folder;
		chooserCallback = onChosen;
		launchActivityForResult(FileChooserActivity.class, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CHOOSER_REQUEST && chooserCallback != null)
		{
			NavigationState callback = chooserCallback;
			chooserCallback = null;
			callback.selectedFile = callback.file;
			callback.run();
		}
	}

	public String getIntentString(Intent data)
	{
		return data == null ? null : data.getStringExtra("string");
	}

	/**
	 * Shows the error with the exception's message; onClose, when given, runs once it is closed.
	 */
	public void reportError(String message, Exception e, final Runnable onClose)
	{
		new AlertDialog.Builder(this).setTitle("Error").setMessage(message + "\n" + e)
			.setPositiveButton("OK", null).setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					if(onClose != null)
					{
						onClose.run();
					}
				}
			}).show();
	}

	public void reportException(String message, Exception e)
	{
		reportError(message, e, null);
	}

	public TextView findTextView(int id)
	{
		return (TextView) findViewById(id);
	}

	public RadioButton findRadioButton(int id)
	{
		return (RadioButton) findViewById(id);
	}

	public void setButtonText(int id, String text)
	{
		((Button) findViewById(id)).setText(text);
	}

	public String getButtonText(int id)
	{
		return ((Button) findViewById(id)).getText().toString();
	}

	public void setTextViewText(int id, String text)
	{
		findTextView(id).setText(text);
	}

	public String getTextViewText(int id)
	{
		return findTextView(id).getText().toString();
	}

	public void setViewHidden(int id, boolean hidden)
	{
		findViewById(id).setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * True when any of the objects is null, e.g. the engine before it was built or after exit.
	 */
	public boolean checkNullArgs(Class<?> caller, Object... objects)
	{
		for(Object object : objects)
		{
			if(object == null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * This demo build is never unlocked.
	 */
	public boolean isUnlocked()
	{
		return false;
	}

	public boolean isLandscapeScreen()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getScreenDensity(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Offers the files to the apps that take them.
	 */
	public void shareFiles(File[] files)
	{
		Intent intent = new Intent(files.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		if(files.length == 1)
		{
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(files[0]));
		}
		else
		{
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for(File file : files)
			{
				uris.add(Uri.fromFile(file));
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		startActivity(Intent.createChooser(intent, "Share file"));
	}

	@Override
	public void onBackPressed()
	{
		handleBackKey();
	}

	/**
	 * The back key; the base closes the screen.
	 */
	protected void handleBackKey()
	{
		super.onBackPressed();
	}

	/**
	 * Called once a file is loaded; a hook for subclasses.
	 */
	protected void onFileLoaded()
	{
	}
}

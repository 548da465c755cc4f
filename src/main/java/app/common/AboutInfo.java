package app.common;

import android.content.Intent;
import android.net.Uri;

import com.lorvira.midi2audiodemo.R;

import java.io.File;

/**
 * The entries of the help list, each doing what its title says: a dialog, a screen, or the
 * Intent that a phone hands to the app that handles it. footer is the copyright line.
 */
public class AboutInfo
{
	public static String footer = "";
	private final BaseActivity activity;

	public AboutInfo(BaseActivity activity)
	{
		this.activity = activity;
	}

	private String appTitle()
	{
		return activity.getString(R.string.app_name);
	}

	public AppEntry appEntry()
	{
		return new AppEntry("About " + appTitle(), new Runnable()
		{
			public void run()
			{
				String version = "";
				try
				{
					version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
				}
				catch(Exception e)
				{
				}
				activity.showInfo(appTitle(), appTitle() + " " + version + "\n" + activity.getPackageName());
			}
		});
	}

	/**
	 * Opens the help screen; MainActivity shows the list again when it returns.
	 */
	public AppEntry helpEntry()
	{
		return new AppEntry("Help", new Runnable()
		{
			public void run()
			{
				activity.launchActivityForResult(HelpActivity.class, R.layout.activity_help);
			}
		});
	}

	public AppEntry feedbackEntry()
	{
		return new AppEntry("Send feedback", new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appTitle());
				activity.startActivity(Intent.createChooser(intent, "Send feedback"));
			}
		});
	}

	public AppEntry rateEntry()
	{
		return new AppEntry("Rate this app", new Runnable()
		{
			public void run()
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		});
	}

	public AppEntry licenseEntry()
	{
		return new AppEntry("License", new Runnable()
		{
			public void run()
			{
				activity.showInfo("License", appTitle() + " is provided as is, without warranty of any kind.");
			}
		});
	}

	/**
	 * Shows where the app keeps its files.
	 */
	public AppEntry folderEntry(final File folder, final String title, final String text)
	{
		return new AppEntry(title, new Runnable()
		{
			public void run()
			{
				activity.showInfo(title, text + "\n" + folder.getAbsolutePath());
			}
		});
	}

	public AppEntry copyrightEntry()
	{
		return new AppEntry("Copyright", new Runnable()
		{
			public void run()
			{
				activity.showInfo("Copyright", footer);
			}
		});
	}
}

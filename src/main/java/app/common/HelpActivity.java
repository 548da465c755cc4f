package app.common;

import android.os.Bundle;

import com.lorvira.midi2audiodemo.R;

/**
 * The help screen; back returns to the screen that opened it.
 */
public class HelpActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}

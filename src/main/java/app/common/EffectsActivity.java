/*
 * Sets both boxes from EffectsState before attaching the shared listener, so opening the screen
 * neither changes the state nor runs the callback; each later tap writes its flag, then notifies.
 */
package app.common;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorvira.midi2audiodemo.R;

/**
 * Turns reverb and chorus on or off in EffectsState; each change runs onEffectsChanged, which
 * brings the state to the engine.
 */
public class EffectsActivity extends BaseActivity
{
	public static Runnable onEffectsChanged;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fx);
		CheckBox reverb = (CheckBox) findViewById(R.id.chkReverb);
		CheckBox chorus = (CheckBox) findViewById(R.id.chkChorus);
		reverb.setChecked(EffectsState.reverbEnabled);
		chorus.setChecked(EffectsState.chorusEnabled);
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				// Only these two boxes share this listener, so any id other than the reverb box's
				// means the chorus box.
				if(button.getId() == R.id.chkReverb)
				{
					EffectsState.reverbEnabled = checked;
				}
				else
				{
					EffectsState.chorusEnabled = checked;
				}
				// The static hook may be unset; the flag still changes, with nothing else told.
				if(onEffectsChanged != null)
				{
					onEffectsChanged.run();
				}
			}
		};
		reverb.setOnCheckedChangeListener(listener);
		chorus.setOnCheckedChangeListener(listener);
	}
}

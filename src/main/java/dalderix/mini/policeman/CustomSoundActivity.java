/*
 * Displays the custom_sound layout as an activity with no logic of its own.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.os.Bundle;

public class CustomSoundActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_sound);
	}

}

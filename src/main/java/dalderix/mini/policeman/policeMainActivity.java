/*
 * Displays the police_item layout and keeps the application object; the shown code wires up no
 * other behavior.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.os.Bundle;

public class policeMainActivity extends Activity {


	private MiniSecApp myApp;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = ((MiniSecApp)this.getApplication());
        

        showMain();
	}
	
	private void showMain() {
		setContentView(R.layout.police_item);

	}

}

/*
 * Broadcast receiver that reads the action of each intent it receives into a local variable.
 */
package dalderix.mini.policeman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EzvizBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
	}

}

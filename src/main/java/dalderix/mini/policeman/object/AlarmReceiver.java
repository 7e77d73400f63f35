/*
 * Shows a fixed, long-duration toast each time this broadcast is delivered; it reads nothing from
 * the intent and keeps no state.
 */
package dalderix.mini.policeman.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {  
    
    @Override  
	public void onReceive(Context context, Intent intent){
		Toast.makeText(context, "\u95c2\u5f52\u6429\u935d\u5d84\u7c21, \u9359\ue219\u4e92\u934b\u6c31\u5063\u6d5c\u5b2b\u510f\u6d5c\u5526~", Toast.LENGTH_LONG).show();  
}  
	      


}

/*
 * Handles the splash message: arg1 0 starts MainTabActivity from the application context and
 * finishes the splash so Back does not return to it; other values are ignored.
 */
package lt.bravirex.library.activity.SplashScreen;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import lt.bravirex.library.activity.maintabhost.MainTabActivity;

class SplashHandler extends Handler{
	final SplashScreen activity;
	SplashHandler(SplashScreen act){
		activity = act;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
			case 0:
				Intent intent = new Intent(activity.getApplicationContext(), MainTabActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;
		}
		super.handleMessage(msg);
	}
}

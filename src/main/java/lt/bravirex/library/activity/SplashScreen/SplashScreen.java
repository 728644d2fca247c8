/*
 * Counts the .png files in the splash images folder, shows one of the files named final_1.png to
 * final_N.png at random, and schedules a delayed message whose handling opens the home page. The
 * handler is built in the constructor and emptied in onDestroy, so a splash closed early never
 * starts the next screen.
 */
package lt.bravirex.library.activity.SplashScreen;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import lt.bravirex.library.R;
import lt.bravirex.library.config.LibraryConstants;
import lt.bravirex.library.resource.StoragePaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a random splash image, then opens the home page.
 */
public class SplashScreen extends Activity {
	private Handler handler ;
	private final Logger log = LoggerFactory.getLogger(SplashScreen.class);

	/**
	 * Counts only names ending in .png; a missing folder or a null listing gives 0.
	 */
	private Integer countImages(){
		Integer count = 0;
		File folder = new File(StoragePaths.getSplashPath(this));
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().endsWith(".png"))
						count++;
				}
			}
		}
		return count;
	}

	private String getImagePath(Integer number){
		return StoragePaths.getSplashPath(this) + File.separator+ "final_" + number + ".png";

	}
	/**
	 * Handler's no-argument constructor binds to the constructing thread's Looper, so the delayed
	 * message is handled on that thread.
	 */
	public SplashScreen(){
		handler = new SplashHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		Random rand = new Random();
		Integer numberOfImages = countImages();
		File testFile = new File(getImagePath(1));
		Integer dislpayInterval = LibraryConstants.SPLASH_DISPLAY_INTERVAL;
		if(testFile.exists()){
			if(1<=numberOfImages){
				// Picks from 1 to numberOfImages inclusive: with 3 images nextInt(3) gives 0 to 2,
				// and adding 1 gives 1 to 3.
				int randomNum = rand.nextInt((numberOfImages)- 1 + 1) + 1;
				ImageView splashImage = (ImageView)findViewById(R.id.splash_image);
				InputStream istr = null;
				try {
					// A picked number with no matching final_N.png raises FileNotFoundException,
					// an IOException, so no drawable is set.
					istr = new FileInputStream(getImagePath(randomNum));
					Drawable image = Drawable.createFromStream(istr, null);
					splashImage.setImageDrawable(image);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (istr != null) {
						try {
							istr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// arg1 0 is the only value SplashHandler acts on; the delay is
		// LibraryConstants.SPLASH_DISPLAY_INTERVAL milliseconds.
		Message message = Message.obtain();
		message.arg1 = 0;
		handler.sendMessageDelayed(message, dislpayInterval);
		log.debug("Home page will be opened in {} ms.", dislpayInterval);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}

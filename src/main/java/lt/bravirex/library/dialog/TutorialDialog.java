/*
 * Runs a seven-page picture tutorial in a dialog that covers 90% of the screen. onCreateDialog
 * finds the buttons and the image, wires Back, Next and Skip listeners that call showPage or
 * completeTutorial, and shows the current page. showPage sets button visibility and the Next label
 * for the page, then either loads that page's drawable or, one past the last page, completes the
 * tutorial. Completion, whether from Skip, from Next on the last page or from cancelling the
 * dialog, notifies the application context and dismisses the dialog. The current page is saved
 * with instance state and restored within range.
 */
package lt.bravirex.library.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import lt.bravirex.library.R;
import lt.bravirex.library.context.LibraryContext;

public class TutorialDialog extends DialogFragment {

    /**
     * Pages run from 1 to lastPage, and showPage treats lastPage + 1 as the signal to finish.
     */
    private final int lastPage = 7;
    private final String pageKey = "tutorial.page";

    /**
     * Shared with the Back and Next listeners, which pass currentPage minus one or plus one to
     * showPage.
     */
    int currentPage = 1;

    Button skipButton;
    Button nextButton;
    Button backButton;
    ImageView pageImage;

    /**
     * Sets the controls by range: page 1 hides Back, page 7 hides Skip and labels Next as finish,
     * and pages 2 to 6 show both. For example, Next on page 7 passes 8, which changes no button
     * and ends the tutorial instead of loading an image.
     */
    void showPage(int page) {
        if (page == 1) {
            backButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.tutorial_next);
        }

        if (page == lastPage) {
            backButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
            nextButton.setText(R.string.tutorial_finish);
        }

        if (page > 1 && page < lastPage) {
            backButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.tutorial_next);
        }

        if (page == lastPage + 1)
            completeTutorial();
        else {
            currentPage = page;
            updateImage();
        }
    }

    /**
     * Looks the drawable up by name: page 3 gives "r3" among this package's drawables, so each
     * page from 1 to 7 needs a matching resource r1 to r7.
     */
    private void updateImage() {
        String resourceName = "r" + currentPage;

        Resources resources = getResources();

        int resourceId = resources.getIdentifier(
                resourceName,
                "drawable",
                getActivity().getPackageName()
        );

        Drawable pageDrawable = resources.getDrawable(resourceId);

        pageImage.setImageDrawable(pageDrawable);
    }

    /**
     * Reports completion to the application context, which must be a LibraryContext for the cast
     * to succeed, then closes the dialog.
     */
    final void completeTutorial() {
        ((LibraryContext) getActivity().getApplicationContext()).onTutorialCompleted();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_tutorial);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        // Takes 90% of the screen on each axis, so a 1080 by 1920 display gives 972 by 1728
        // pixels.
        dialog.getWindow().setLayout((int) (w * 0.9), (int) (h * 0.9));

        nextButton = (Button) dialog.findViewById(R.id.on_next);
        backButton = (Button) dialog.findViewById(R.id.on_back);
        skipButton = (Button) dialog.findViewById(R.id.on_skip);
        pageImage = (ImageView) dialog.findViewById(R.id.tutorial_img);

        updateImage();

        skipButton.setOnClickListener(new SkipClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));

        // Sets the button state for the starting page, which the earlier updateImage call does not
        // do. It needs the views found above.
        showPage(currentPage);

        dialog.show();

        return dialog;
    }

    /**
     * Cancelling the dialog, for example with the back key, counts as finishing the tutorial.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        completeTutorial();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save current page
        outState.putInt(pageKey, currentPage);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A saved page outside 1 to 7 falls back to page 1, so updateImage never builds a name
        // such as r0 or r9 from it.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(pageKey)) {
            currentPage = savedInstanceState.getInt(pageKey);

            if (currentPage < 1 || currentPage > lastPage)
                currentPage = 1;
        }
    }

}

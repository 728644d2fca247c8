/*
 * Ends the tutorial at once on click by calling completeTutorial on the owning dialog.
 */
package lt.bravirex.library.dialog;

import android.view.View;

class SkipClickListener implements View.OnClickListener {

    final TutorialDialog owner;

    SkipClickListener(TutorialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.completeTutorial();
    }

}

/*
 * Advances the owning tutorial dialog one page on click. Past the last page, showPage completes
 * the tutorial.
 */
package lt.bravirex.library.dialog;

import android.view.View;

class NextClickListener implements View.OnClickListener {

    final TutorialDialog owner;

    NextClickListener(TutorialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showPage(owner.currentPage + 1);
    }

}

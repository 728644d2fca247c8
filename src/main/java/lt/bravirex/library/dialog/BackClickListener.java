/*
 * Moves the owning tutorial dialog one page back through showPage when the attached view is
 * clicked.
 */
package lt.bravirex.library.dialog;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final TutorialDialog owner;

    BackClickListener(TutorialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showPage(owner.currentPage - 1);
    }

}

/*
 * On click, creates a BookDetailsFragment for the stored book id, calls loadBook on it with the
 * clicked view's context, and passes it to its show method with the stored fragment manager and the
 * tag "Details". It then notifies the optional callback.
 */
package lt.bravirex.library.bookaction;

import android.support.v4.app.FragmentManager;
import android.view.View;

import lt.bravirex.library.activity.browse.BookDetailsFragment;

/**
 * Click listener that shows book details dialog on screen
 */
public class BookDetailsClickListener implements View.OnClickListener {

    /** callback that to be called then action is executed */
    private BookActionCallback callback;

    /** book id to show info */
    private Long bookId;

    private FragmentManager fragmentManager;

    public BookDetailsClickListener(FragmentManager fragmentManager, Long bookId, BookActionCallback callback) {
        this.bookId = bookId;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        BookDetailsFragment fragment = BookDetailsFragment.newInstance(bookId);
        fragment.loadBook(bookId, view.getContext());
        fragment.show(fragmentManager, "Details");
        // The callback is optional; when it is null, the notification is skipped.
        if (callback != null) {
            callback.onActionDone();
        }
    }
}

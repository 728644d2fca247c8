/*
 * Decides what a click on a book does, based on the book's row in the loaded-books table. A loaded
 * book opens in ReaderActivity and a loading book shows a short toast. A book with no row starts a
 * download and saves a LOADING row. Before a download starts, downloadBook checks the premium flag
 * or the number of stored rows; if neither passes, it shows the limit dialog instead. Every click
 * ends by notifying the optional callback, and removeBook hands the same book and callback to
 * BookRemoveClickListener.
 */
package lt.bravirex.library.bookaction;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import lt.bravirex.library.R;
import lt.bravirex.library.config.LibraryConstants;
import lt.bravirex.library.activity.bookreader.ReaderActivity;
import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.library.bo.BaseBookBO;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.dialog.ErrorDialog;
import lt.bravirex.library.dialog.LimitDialog;
import lt.bravirex.library.dialog.LoadingDialog;
import lt.bravirex.library.network.DownloadEnqueuer;

/**
 * Opens a loaded book, starts its download or shows
 * a dialog about the loaded books limit or a loading error.
 */
public class BookOpenClickListener implements View.OnClickListener {

    /** callback that to be called then action is executed */
    private BookActionCallback callback;

    /** book to download */
    private BaseBookBO book;

    /** if true, the loaded books limit does not apply */
    private Boolean premium;

    /** fragment manager to add dialogs */
    private FragmentManager fragmentManager;

    public BookOpenClickListener(BookActionCallback callback, BaseBookBO book, Boolean premium, FragmentManager fragmentManager) {
        this.callback = callback;
        this.book = book;
        this.premium = premium;
        this.fragmentManager = fragmentManager;
    }

    private void showInfoDialog() {
        LoadingDialog ldf = new LoadingDialog();
        ldf.show(fragmentManager, "");
    }

    private void showErrorDialog(View view) {
        ErrorDialog edf = new ErrorDialog();
        edf.setOpenListener(this);
        edf.show(fragmentManager, "");
    }

    private void showLimitDialog(View view) {
        LimitDialog ldf = new LimitDialog();
        ldf.show(fragmentManager, "");
    }

    /**
     * Returns true only when a download was started, and onClick relies on this to decide whether
     * to save a LOADING row. Without premium, the number of rows from LoadedBookDao.getAll is
     * compared with LibraryConstants.MAX_FONT_SIZE. With a limit of 5, four rows allow a download,
     * while five rows show the limit dialog.
     */
    public boolean downloadBook(View view) {
        Cursor loadedBooks = LoadedBookDao.getAll(view.getContext());
        boolean loadingStared;
        if (premium || loadedBooks.getCount() < LibraryConstants.MAX_FONT_SIZE) {
            // The download source is built from the book's URL encoded by StoragePaths.encodeUrl,
            // and the download is tied to the book id.
            String bookPath = "http://www.books.example/library/" + StoragePaths.encodeUrl(book.getUrlToBook());
            DownloadEnqueuer.enqueue(view.getContext(), bookPath, book.getId());
            showInfoDialog();
            loadingStared = true;
        } else {
            loadingStared = false;
            showLimitDialog(view);
        }
        loadedBooks.close();
        return loadingStared;
    }

    /**
     * Removes book that was previously loaded
     * @param view view object. Needed to get context.
     */
    public void removeBook(View view) {
        BookRemoveClickListener listener = new BookRemoveClickListener(callback, book);
        listener.onClick(view);
    }

    @Override
    public void onClick(View view) {
        // The stored row's status picks the action; a book with no row goes to the download
        // branch.
        LoadedBookBO loadedBook = LoadedBookDao.getById(view.getContext(), book.getId());

        if (loadedBook != null) {
            if (loadedBook.getStatus() == LoadedBookBO.LOADED) {
                Intent intent = new Intent(view.getContext(), ReaderActivity.class);
                intent.putExtra("BASE_ID", loadedBook.getId());
                view.getContext().startActivity(intent);
            } else if (loadedBook.getStatus() == LoadedBookBO.LOADING) {
                Toast.makeText(view.getContext(), R.string.book_is_loadeding, Toast.LENGTH_SHORT).show();
            } else if (premium) {
                downloadBook(view);
            } else if (LoadedBookBO.LOADED_WITH_ERROR == loadedBook.getStatus()) {
                showErrorDialog(view);
            }
        } else {
            // The LOADING row is saved only when a download really started, so a refused download
            // leaves no row and the next click checks the limit again.
            if (downloadBook(view)) {
                // add book to be loaded
                LoadedBookBO saveBook = new LoadedBookBO(book);
                saveBook.setStatus(LoadedBookBO.LOADING);
                LoadedBookDao.save(view.getContext(), saveBook);
            }
        }

        if (callback != null) {
            callback.onActionDone();
        }
    }
}

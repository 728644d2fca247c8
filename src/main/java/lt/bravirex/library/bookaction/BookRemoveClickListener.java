/*
 * On click, deletes the file of the book's stored row, marks that row REMOVED and sends a
 * broadcast with the action "com.onlinelibrary.book.loaded". It then notifies the optional
 * callback.
 */
package lt.bravirex.library.bookaction;

import android.content.Intent;
import android.view.View;

import java.io.File;

import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.library.bo.BaseBookBO;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.db.LoadedBookDao;

/**
 * Deletes a loaded book's file and marks the book as removed
 */
public class BookRemoveClickListener implements View.OnClickListener {

    /** callback that to be called then action is executed */
    private BookActionCallback callback;

    /** book to remove */
    private BaseBookBO book;

    public BookRemoveClickListener(BookActionCallback callback, BaseBookBO book) {
        this.callback = callback;
        this.book = book;
    }

    @Override
    public void onClick(View view) {
        // The stored row is fetched because StoragePaths.getBookPath builds the file path from it,
        // not from the base book.
        LoadedBookBO loadedBook = LoadedBookDao.getById(view.getContext(), book.getId());

        String filePath = StoragePaths.getBookPath(view.getContext(), loadedBook);
        StoragePaths.deleteFile(new File(filePath));

        // The status is updated by book id only after the file deletion call, and the broadcast
        // goes out only after the update.
        LoadedBookDao.updateStatus(view.getContext(), book.getId(), LoadedBookBO.REMOVED);
        Intent intent = new Intent("com.onlinelibrary.book.loaded");
        view.getContext().sendBroadcast(intent);
        if (callback != null) {
            callback.onActionDone();
        }
    }
}

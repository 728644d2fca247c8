/*
 * Full-screen dialog showing one book: a cover sized to half the screen height, title, author, a
 * web page with the description, and an open button. onCreateView reads the book id only from the
 * saved-state bundle. On first creation, book and loadedBook must therefore already be set through
 * loadBook; otherwise the views are left unfilled. onSaveInstanceState writes the id back so
 * loadFromBundle can restore both records after recreation. The fragment is also the open action's
 * callback, so it dismisses itself when the action completes.
 */
package lt.bravirex.library.activity.browse;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import lt.bravirex.library.R;
import lt.bravirex.library.bo.BookBO;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.bookaction.BookActionCallback;
import lt.bravirex.library.bookaction.BookOpenClickListener;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.network.NetworkUtils;
import lt.bravirex.library.resource.StoragePaths;

public class BookDetailsFragment extends DialogFragment implements BookActionCallback {

    /**
     * Catalog record; when null, onCreateView fills nothing.
     */
    private BookBO book;
    /**
     * Non-null when the book is also among the loaded books; it sets the mybooks flag sent with
     * the description request.
     */
    private LoadedBookBO loadedBook;
    private DebugLogger tracker = new DebugLogger();

    /**
     * The id is stored under "book_id" in the arguments; putLong unboxes it, so a null id throws.
     */
    public static BookDetailsFragment newInstance(Long bookId) {
        BookDetailsFragment f = new BookDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("book_id", bookId);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Does nothing when the bundle is null or has no "book_id"; otherwise both records are looked
     * up again by that id.
     */
    private void loadFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("book_id")) {
            Long bookId = savedInstanceState.getLong("book_id");
            book = BookDao.getById(getActivity(), bookId);
            loadedBook = LoadedBookDao.getById(getActivity(), bookId);
        }
    }

    /**
     * loadedBook is looked up only when the catalog book exists; if it doesn't, loadedBook keeps
     * its earlier value.
     */
    public void loadBook(Long id, Context ctx) {
        book = BookDao.getById(ctx, id);
        if (book != null) {
            loadedBook = LoadedBookDao.getById(ctx, book.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadFromBundle(savedInstanceState);

        // Feature requests are made while the view is being created, before the dialog window
        // shows its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_book_details, null);


        if (book != null) {
            LinearLayout cover = (LinearLayout) root.findViewById(R.id.cover_container);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Both sides use half the screen height, giving a square cover; on a screen 1920 px
            // tall the container is 960 by 960.
            int width = size.y / 2;
            int height = size.y / 2;
            cover.getLayoutParams().height = height;
            cover.getLayoutParams().width = width;


            //Cover
            ImageView v = (ImageView) root.findViewById(R.id.cover_img);
            ImageViewAware aware = new ImageViewAware(v, true);

            ImageLoader.getInstance().displayImage("http://books.example/library/" + StoragePaths.getDetailsCoverPath(book.getUrlToBook()), aware);

            //Name
            TextView name = (TextView) root.findViewById(R.id.book_title);
            name.setText(book.getName());

            //Author
            TextView author = (TextView) root.findViewById(R.id.book_author);
            author.setText(book.getAuthorName());


            //Description

            WebView description = (WebView) root.findViewById(R.id.book_description);
            // A transparent page background lets the dialog's own background show through.
            description.setBackgroundColor(0x00000000);


            // Sent as 1 when the book is among the loaded books and 0 otherwise.
            int mybooks = 0;
            if (loadedBook != null) {
                mybooks = 1;
            }


            StringBuilder webSiteUrl = new StringBuilder();
            webSiteUrl.append("http://books.example/library/admin/1description.php");
            webSiteUrl.append("?bookid=").append(book.getId());
            webSiteUrl.append("&mybooks=").append(mybooks);

            // The auth headers from NetworkUtils go with the description request.
            description.loadUrl(webSiteUrl.toString(), NetworkUtils.getAuthHeaders(getActivity()));

            //ACTIONS

            //OPEN
            ImageButton open = (ImageButton) root.findViewById(R.id.bt_open_book);

            // Flag false matches the plain open in BookAdapter; passing this fragment as callback
            // dismisses the dialog afterwards.
            open.setOnClickListener(new BookOpenClickListener(this, book, false, getFragmentManager()));

        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved only when a book was shown, so restoring an empty dialog stays empty.
        if (book != null) {
            outState.putLong("book_id", book.getId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is not shown as a dialog. The size is set here
        // because the window exists by onStart.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onActionDone() {
        // Any finished book action closes the dialog.
        dismiss();
    }
}

/*
 * Feeds the reader's ViewPager one page per table-of-contents entry, each built from the book id
 * and chapter index, with the count following the shared LoadedBookBO's table of contents size.
 */
package lt.bravirex.library.activity.bookreader;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import lt.bravirex.library.activity.ChapterReader.ChapterReaderFragment;
import lt.bravirex.library.bo.LoadedBookBO;

/**
 * Pager adapter that supplies one reader fragment per chapter of the book.
 */
public class ChapterPagerAdapter extends FragmentStatePagerAdapter {

	private final String bookNameKey = "BOOK_NAME";
	private LoadedBookBO book;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;

	public ChapterPagerAdapter(FragmentManager fm, LoadedBookBO book, ViewPager view) {
		super(fm);
		this.book = book;
		this.fragmentManager = fm;
		this.viewPager = view;
	}

	/**
	 * Returning null means the adapter adds no state of its own when the pager saves.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public Fragment getItem(int index) {
		return getChapterFragment(index);
	}

	@Override
	public int getCount() {
		return this.book.getTableOfContents().size();
	}

	/**
	 * Always builds a new fragment; BookReaderFragment2 reaches the live page through
	 * instantiateItem instead.
	 */
	public ChapterReaderFragment getChapterFragment(int index) {
		return ChapterReaderFragment.newInstance(this.book.getId(), index);
	}
}

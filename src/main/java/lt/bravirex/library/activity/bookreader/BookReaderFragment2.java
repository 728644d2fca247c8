/*
 * Hosts a book reader in which each chapter is a page of a ViewPager, and ties that pager to the
 * action bar chapter list, a bottom menu (seek bar, colour spinner, font buttons) and screen tap
 * zones. All of them read and update the shared selectedBook: its current chapter, its chapter
 * reading progress string and its table of contents. The chapters' byte start positions and file
 * sizes map the seek bar's 0 to seekMax range onto the book. Views are bound in onCreateView, but
 * the pager adapter is attached only in onActivityCreated, so every handler that reaches
 * pagerAdapter needs both to have run.
 */
package lt.bravirex.library.activity.bookreader;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import lt.bravirex.library.R;
import lt.bravirex.library.activity.ChapterReader.ChapterReaderFragment;
import lt.bravirex.library.bo.xml.ChapterItemBO;
import lt.bravirex.library.components.ColorSchemeAdapter;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.LoadedBookDao;

public class BookReaderFragment2 extends BookReaderFragment implements ViewPager.OnPageChangeListener,
		ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

	private ChapterPagerAdapter pagerAdapter;
	private ViewPager viewPager;

	private RelativeLayout bottomMenu;

	private Spinner colorSpinner;
	private SeekBar seekBar;
	private TextView progressText;

	private ImageButton fontUpButton;
	private ImageButton fontDownButton;

	// screen size, used to detect the tap zones
	private int screenWidth;
	private int screenHeight;

	/**
	 * Bundle key under which onSaveInstanceState stores the current chapter index.
	 */
	private final String chapterKey = "selected_chapter";

	/**
	 * Taps whose raw Y is within the top quarter of screenHeight show the bars; below that, taps
	 * in the left 30% of screenWidth turn back a page and the rest turn forward.
	 */
	private final float topZoneRatio = 0.25f;
	private final float leftZoneRatio = 0.3f;
	/**
	 * Set by the first onNavigationItemSelected call, which is otherwise ignored so that selecting
	 * the current chapter during initNavigation doesn't reload it.
	 */
	private boolean navigationInitialized = false;
	/**
	 * Seek bar resolution: progress runs from 0 to 10000, so one step is 0.01 % of the book.
	 */
	private int seekMax = 10000;
	/**
	 * Inclusive bounds for the level changeFontSize stores; a step that would leave 8..35 is
	 * dropped.
	 */
	private Integer minFontSize = 8;
	private Integer maxFontSize = 35;

	final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(BookReaderFragment2.class);

	/**
	 * bookId is unboxed into putLong, so passing null throws.
	 */
	public static BookReaderFragment2 newInstance(Long bookId) {
		BookReaderFragment2 f = new BookReaderFragment2();
		Bundle args = new Bundle();
		args.putLong(BOOK_ID, bookId);
		f.setArguments(args);
		return f;
	}

	/**
	 * handleTap divides raw touch coordinates by these pixel sizes, so this must run before the
	 * first tap, which onCreateView ensures.
	 */
	private void readScreenSize() {
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		this.screenWidth = size.x;
		this.screenHeight = size.y;
	}

	/**
	 * Calls show() on the action bar only when isShowing() is false, then makes the bottom menu visible;
	 * hideActionBar mirrors it with hide() when isShowing() is true and GONE for the menu.
	 */
	private void showActionBar() {
		ActionBar b = ((ReaderActivity) getActivity()).getSupportActionBar();
		if (!b.isShowing()) {
			b.show();
		}

		this.bottomMenu.setVisibility(View.VISIBLE);
	}

	final void hideActionBar() {
		ActionBar b = ((ReaderActivity) getActivity()).getSupportActionBar();
		if (b.isShowing()) {
			b.hide();
		}

		this.bottomMenu.setVisibility(View.GONE);
	}

	/**
	 * Fills the action bar list navigation with the table of contents and passes the current
	 * chapter index to setSelectedNavigationItem.
	 */
	private void initNavigation() {
		ReaderActivity _activity = (ReaderActivity) getActivity();

		ChapterListAdapter _adapter = new ChapterListAdapter(_activity, android.R.layout.simple_list_item_1,
				this.selectedBook.getTableOfContents());
		_activity.getSupportActionBar().setListNavigationCallbacks(_adapter, this);
		_activity.getSupportActionBar().setSelectedNavigationItem(this.selectedBook.getCurrentChapter());
	}

	/**
	 * Places the seek bar at the exact reading position: current chapter start plus its size times
	 * the chapter progress, over the book length (last chapter start plus size), scaled to the bar
	 * max. Example: chapters at 0, 50000 and 70000, the last 130000 bytes long, give length
	 * 200000; chapter 1 of 20000 bytes at progress "0.5" yields (50000 + 10000) / 200000 * 10000 =
	 * 3000. The progress string must parse as a float.
	 */
	final void updateSeekBarProgress() {
		// calculate progress
		ChapterItemBO _lastChapter = this.selectedBook.getTableOfContents()
				.get(this.selectedBook.getTableOfContents().size() - 1);
		Long _bookLength = _lastChapter.getStartPosition() + _lastChapter.getFileSize();

		int _seekMax = this.seekBar.getMax();
		float _progressStartByteIndex = this.selectedBook.getTableOfContents()
				.get(this.selectedBook.getCurrentChapter()).getStartPosition().longValue();

		int _progress = (int) ((_progressStartByteIndex + this.selectedBook.getTableOfContents()
				.get(this.selectedBook.getCurrentChapter()).getFileSize()
				* (Float.parseFloat(this.selectedBook.getChapterReadingProgress())))
				/ _bookLength * _seekMax);
		this.seekBar.setProgress(_progress);
	}

	// view pager events
	@Override
	public void onPageSelected(int chapterIndex) {
		// set navigation selection
		((ReaderActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(chapterIndex);

		// calculate progress
		ChapterItemBO _lastChapter = this.selectedBook.getTableOfContents()
				.get(this.selectedBook.getTableOfContents().size() - 1);
		// Unlike updateSeekBarProgress, this marks only the chapter's start, e.g. a chapter at
		// byte 50000 of 200000 sets 2500.
		Long _bookLength = _lastChapter.getStartPosition() + _lastChapter.getFileSize();

		int _seekMax = this.seekBar.getMax();
		float _progressStartByteIndex = this.selectedBook.getTableOfContents().get(chapterIndex)
				.getStartPosition().longValue();

		this.seekBar.setProgress((int) (_progressStartByteIndex / _bookLength * _seekMax));

		// save current state
		log.debug("Save state: Currently selected chapter: " + chapterIndex);
		// The new chapter is written through LoadedBookDao right away, not only when state is
		// saved.
		this.selectedBook.setCurrentChapter(chapterIndex);
		LoadedBookDao.updateProgress(getActivity(), this.selectedBook);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Moves the pager to chapterIndex and restores the given progress in its fragment;
	 * out-of-range indexes, such as -1 from ReaderHandler on the first chapter, do nothing.
	 * Neighbours are preset to "1" (previous) and "0" (next), so crossing a boundary opens the
	 * previous chapter at its end and the next at its start.
	 */
	public void loadChapter(int chapterIndex, String chapterProgress) {
		if (chapterIndex >= 0 && chapterIndex < this.selectedBook.getTableOfContents().size()) {
			this.viewPager.setCurrentItem(chapterIndex, true);
			ChapterReaderFragment _fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager, chapterIndex);
			_fragment.restoreCurrentReadProgress(chapterProgress);

			if (chapterIndex > 0) {
				_fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager, chapterIndex - 1);
				_fragment.restoreCurrentReadProgress("1");
			}

			if (chapterIndex + 1 < this.selectedBook.getTableOfContents().size()) {
				_fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager, chapterIndex + 1);
				_fragment.restoreCurrentReadProgress("0");
			}
		}
	}

	/**
	 * Routes a tap by raw screen coordinates, calling prevPage or nextPage on the current
	 * chapter's fragment. Example on a 720x1280 screen: a tap at (100, 600) has y ratio 0.47,
	 * outside the top zone, and x ratio 0.14, so it turns back a page.
	 */
	public void handleTap(MotionEvent event) {

		log.debug("TOUCH EVENT tap: " + event.getRawX() + "  " + event.getRawY() + " percent: " + (event.getRawY() / this.screenHeight));

		ActionBar b = ((ReaderActivity) getActivity()).getSupportActionBar();

		// if action bar is displayed than no bottom zone interactions is allowed
		if (b.isShowing()) {
			hideActionBar();
		} else {

			// detect top zone
			if (event.getRawY() / this.screenHeight < this.topZoneRatio) {
				log.debug("TOUCH EVENT show action bar ");
				showActionBar();
			} else {
				// left/right scroll
				if (event.getRawX() / this.screenWidth < this.leftZoneRatio) {
					ChapterReaderFragment _fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
							this.selectedBook.getCurrentChapter());
					log.debug("TOUCH EVENT swipe left ");
					_fragment.prevPage();
				} else {
					ChapterReaderFragment _fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
							this.selectedBook.getCurrentChapter());
					log.debug("TOUCH EVENT swipe right ");
					_fragment.nextPage();
				}
			}
		}
	}

	/**
	 * ReaderHandler runs its -1, 0 and 1 messages on the looper of the thread that built this
	 * fragment.
	 */
	public Handler handler = new ReaderHandler(this);

	/**
	 * Opens the chapter chosen in the action bar list from its start, hiding the bars first; the
	 * first callback and a pick of the chapter already open do nothing. Returning false leaves the
	 * event unhandled.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (!this.navigationInitialized) {
			this.navigationInitialized = true;
		} else {
			if (itemPosition != this.selectedBook.getCurrentChapter()) {
				hideActionBar();
				loadChapter(itemPosition, "0");
			}
		}

		return false;
	}

	/**
	 * Shifts the stored font level by steps and reapplies the font in the current chapter and its
	 * neighbours. The level is read as an integer string from getFontSize() and written with
	 * setFontSize(); a non-numeric value ends the call silently, and e.g. 35 plus 1 is dropped.
	 */
	public void changeFontSize(int steps) {
		if (this.selectedBook != null) {
			// update font size
			Integer _currentLevel;

			try {
				_currentLevel = Integer
						.parseInt(((LibraryContext) this.getActivity().getApplicationContext()).getFontSize());
			} catch (NumberFormatException nfe) {
				return;
			}

			Integer _newLavel = _currentLevel + steps;

			if ((_newLavel <= this.maxFontSize) && (_newLavel >= this.minFontSize)) {
				((LibraryContext) this.getActivity().getApplicationContext()).setFontSize(_newLavel.toString());

				ChapterReaderFragment _fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
						this.selectedBook.getCurrentChapter());
				_fragment.setCurrentFont();

				if (this.selectedBook.getCurrentChapter() > 0) {
					_fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
							this.selectedBook.getCurrentChapter() - 1);
					_fragment.setCurrentFont();
				}
				if (this.selectedBook.getCurrentChapter() < (this.selectedBook.getTableOfContents().size() - 1)) {
					_fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
							this.selectedBook.getCurrentChapter() + 1);
					_fragment.setCurrentFont();
				}
			}
		}
	}

	// ------------------------------ Inherited methods ------------------------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// viewPager exists only after onCreateView, so the adapter is attached here and the pager
		// jumps to the saved current chapter.
		super.onActivityCreated(savedInstanceState);

		this.pagerAdapter = new ChapterPagerAdapter(getActivity().getSupportFragmentManager(), this.selectedBook, this.viewPager);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setCurrentItem(this.selectedBook.getCurrentChapter());
		this.viewPager.requestDisallowInterceptTouchEvent(true);
		this.viewPager.setOnPageChangeListener(this);

		// On API level 15 and below the bars start shown, on newer levels hidden.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			showActionBar();
		} else {
			hideActionBar();
		}

		this.initNavigation();

		// Needs the seekBar and its max, both set in onCreateView.
		updateSeekBarProgress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// selectedBook is read right after super.onCreateView, so it must be set by then.
		super.onCreateView(inflater, container, savedInstanceState);

		log.debug("Restore saved state. Chapter " + this.selectedBook.getCurrentChapter() + "; Reading progress: "
				+ this.selectedBook.getChapterReadingProgress());

		readScreenSize();

		View _view = inflater.inflate(R.layout.book_reader_pager, container, false);
		this.bottomMenu = (RelativeLayout) _view.findViewById(R.id.bottom_menu);

		this.seekBar = (SeekBar) _view.findViewById(R.id.seek_bar);
		// Every seek computation divides by this max, so it is set before onActivityCreated calls
		// updateSeekBarProgress.
		this.seekBar.setMax(this.seekMax);
		this.seekBar.setOnSeekBarChangeListener(this);
		this.progressText = (TextView) _view.findViewById(R.id.bottom_menu_text);

		this.colorSpinner = (Spinner) _view.findViewById(R.id.color_selector);
		this.colorSpinner.setAdapter(new ColorSchemeAdapter(getActivity()));
		this.colorSpinner.setOnItemSelectedListener(this);
		// The index from getColorScheme() must be within ColorSchemeAdapter's colour arrays, which
		// onItemSelected indexes by position.
		this.colorSpinner.setSelection(((LibraryContext) this.getActivity().getApplicationContext()).getColorScheme());

		this.viewPager = (ViewPager) _view.findViewById(R.id.pager);
		// ViewPager raises limits below 1 to 1, so the chapters on each side of the current one
		// are still kept.
		viewPager.setOffscreenPageLimit(0);

		this.fontUpButton = (ImageButton) _view.findViewById(R.id.bt_font_up);
		this.fontDownButton = (ImageButton) _view.findViewById(R.id.bt_font_down);

		this.fontUpButton.setOnClickListener(new FontUpClickListener(this));
		this.fontDownButton.setOnClickListener(new FontDownClickListener(this));

		return _view;
	}

	/**
	 * Stores the chosen scheme index in LibraryContext and applies that index's background and
	 * text colours to the current chapter and any previous and next ones.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		((LibraryContext) this.getActivity().getApplicationContext()).setColorScheme(position);

		ChapterReaderFragment _fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
				this.selectedBook.getCurrentChapter());
		_fragment.setColorTheme(ColorSchemeAdapter.BACKGROUND_COLORS[position],
				ColorSchemeAdapter.TEXT_COLORS[position]);

		if (this.selectedBook.getCurrentChapter() > 0) {
			_fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
					this.selectedBook.getCurrentChapter() - 1);
			_fragment.setColorTheme(ColorSchemeAdapter.BACKGROUND_COLORS[position],
					ColorSchemeAdapter.TEXT_COLORS[position]);
		}
		if (this.selectedBook.getCurrentChapter() + 1 < this.selectedBook.getTableOfContents().size()) {
			_fragment = (ChapterReaderFragment) pagerAdapter.instantiateItem(this.viewPager,
					this.selectedBook.getCurrentChapter() + 1);
			_fragment.setColorTheme(ColorSchemeAdapter.BACKGROUND_COLORS[position],
					ColorSchemeAdapter.TEXT_COLORS[position]);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	};

	/**
	 * Progress divided by 100 gives a percentage, e.g. 3000 shows as "30.0 %".
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		progressText.setText((progress / 100.0f) + " %");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(this.chapterKey, this.selectedBook.getCurrentChapter());

		log.debug("Save Book fragment state. Current chapter Index: " + this.selectedBook.getCurrentChapter());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * On release, maps the bar position to a byte offset, finds the chapter containing it and
	 * opens it at the matching fraction. Example with chapters at 0, 50000 and 70000 in a
	 * 200000-byte book: progress 3000 gives byte 60000, the scan stops at chapter 1, and the
	 * fraction is 10000 / 20000 = 0.5, so loadChapter(1, "0.5").
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		ChapterItemBO _lastChapter = this.selectedBook.getTableOfContents()
				.get(this.selectedBook.getTableOfContents().size() - 1);
		Long _bookLength = _lastChapter.getStartPosition() + _lastChapter.getFileSize();

		log.debug("seek progress changed");

		// convert progress to chapter
		Long _desitnationBookPosition = (long) (_bookLength * ((float) seekBar.getProgress() / this.seekMax));

		// find chapter
		ChapterItemBO _destChapter = null;
		Integer destChapIndex = this.selectedBook.getTableOfContents().size() - 1;

		// Scanning down from the last chapter finds the last one starting at or before the
		// destination, relying on start positions rising with index.
		while (destChapIndex >= 0) {
			if (this.selectedBook.getTableOfContents().get(destChapIndex).getStartPosition() <= _desitnationBookPosition) {
				_destChapter = this.selectedBook.getTableOfContents().get(destChapIndex);
				break;
			} else {
				destChapIndex--;
			}
		}

		float _startPagePercent = (float) (_desitnationBookPosition - _destChapter.getStartPosition())
				/ _destChapter.getFileSize();

		hideActionBar();
		loadChapter(destChapIndex, Float.toString(_startPagePercent));

	}
}

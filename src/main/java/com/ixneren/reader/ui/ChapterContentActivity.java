/*
 * Shows a book's chapter list and bookmark list as two pages of a ViewPager, with two tab labels
 * that switch pages and track the selection. onCreate reads the book and chapter details from the
 * intent and builds a bare ShelfBook when none is passed. It then installs the adapter, which
 * gives each page its book data when that page is instantiated. The refresh button is shown only
 * on the first page and asks the chapter view to reload the directory. After a payment succeeds,
 * the item stored by setCheckedData decides which chapter ReadActivity opens.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.BookMarkListContentView;
import com.ixneren.reader.ui.view.ChapterContentView;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.BookMark;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.utils.LogUtil;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterContentActivity extends AutoFinishedActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	
	/**
	 * Tab labels for the two pages; intiView tags each with its page index so a single click
	 * listener can switch pages.
	 */
	private TextView[] indicatorViews=new TextView[2];
	
	/**
	 * Page views in page order, chapter list at 0 and bookmark list at 1; the adapter and the tab
	 * tags rely on this order.
	 */
	private List<View> listViews = new ArrayList<View>();

	
	
	/**
	 * Read from intent extras in onCreate and handed to the chapter view when its page is
	 * instantiated.
	 */
	private String chapterId, chapterName, bookId, m_bookName;
	
	private ShelfBook shelfBook;

	private ChapterContentView mChapterContentView;

	private BookMarkListContentView mBookMarkContentView;

	View topBarBack;
	private View vRefresh;

	SystemSettingSharedPreferencesUtils sp = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_act);
		Intent intent = getIntent();
		// Only creates the views; their data arrives later through the adapter, after the extras
		// below are read.
		intiView();
		sp = new SystemSettingSharedPreferencesUtils(this);
		m_bookName = intent.getStringExtra("bookName");
		chapterId = intent.getStringExtra("chapterId");
		chapterName = intent.getStringExtra(KConstants.CHAPTERNAME);
		bookId = intent.getStringExtra("bookId");
		
		TextView txtBookName= (TextView) findViewById(R.id.txt_bookname);
		if (m_bookName != null && !m_bookName.equals("")) {
			txtBookName.setText(m_bookName);
		}

		// The extra key is the ShelfBook class name, so the sender must use the same key.
		shelfBook = (ShelfBook) intent.getSerializableExtra(ShelfBook.class.getName());

		bookId = intent.getStringExtra("bookId");

		// Without a book id the activity closes, though the toast at the end still appears.
		if (bookId != null && bookId.length() > 0) {
			// Path to dir.ski inside the book's folder under BOOK_PATH, e.g. BOOK_PATH/42/dir.ski
			// for id 42; here it is only logged.
			String fileName = GlobalConstants.BOOK_PATH + "/" + bookId + "/"
					+ "dir.ski";

			LogUtil.d(this,fileName);


			// Fallback so that both pages always receive a book with at least its id and name.
			if (shelfBook == null) {
				shelfBook = new ShelfBook();
				shelfBook.setBookId(bookId);
				shelfBook.setBookName(m_bookName);
			}



			mViewPager.setAdapter(new XLPagerAdapter());
			mViewPager.setOnPageChangeListener(this);
			// The listener is attached after the adapter and is not told about the first page, so
			// page 0's selection is applied by hand: tab 0 is highlighted and refresh is shown.
			onPageSelected(0);

		} else {
			finish();
		}

		Toast.makeText(ChapterContentActivity.this, "点击刷新按钮可获取连载章节信息", Toast.LENGTH_SHORT).show();
	}

	private void intiView() {
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		indicatorViews[0] = (TextView) findViewById(R.id.tabIndicatorView1);
		indicatorViews[1] = (TextView) findViewById(R.id.tabIndicatorView2);
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the page index set in the loop below.
				mViewPager.setCurrentItem((Integer) v.getTag());

			}
		};
		for (int i = 0; i < indicatorViews.length; i++) {
			indicatorViews[i].setOnClickListener(l);
			indicatorViews[i].setTag(i);
		}

		topBarBack = findViewById(R.id.btn_back);
		topBarBack.setOnClickListener(this);

		vRefresh = findViewById(R.id.btn_refresh);
		vRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reachable only while page 0 is selected, since onPageSelected hides the button
				// on other pages.
				mChapterContentView.doRefreshDirectory();
			}
		});

		// Both views are created once here and reused each time the adapter adds them.
		mChapterContentView = new ChapterContentView(this);
		mBookMarkContentView = new BookMarkListContentView(this);


		listViews.add(mChapterContentView);
		listViews.add(mBookMarkContentView);
	}

	@Override
	public void onClick(View v) {
		if (topBarBack == v) {
			finish();
		}
	}

	public void setShelfBook(ShelfBook shelfBook) {
		this.shelfBook = shelfBook;
	}

	public ShelfBook getShelfBook() {
		return shelfBook;
	}

	/**
	 * Serves the two fixed views from listViews, adding and removing them from the pager without
	 * recreating them.
	 */
	private class XLPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position));
			// Each time a page is instantiated its view is filled again: the chapter view gets the
			// names and shelf book, the bookmark view gets the shelf book.
			if (listViews.get(position) instanceof ChapterContentView) {
				ChapterContentView chapterContentView = (ChapterContentView)listViews.get(position);
				chapterContentView.init(m_bookName, chapterId,
						chapterName, shelfBook);

			} else if (listViews.get(position) instanceof BookMarkListContentView) {

				BookMarkListContentView bookMarkListView = (BookMarkListContentView)listViews.get(position);
				bookMarkListView.setData(shelfBook);
			}


			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, because instantiateItem returns the view.
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}



	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Unhighlights the old tab before storing the new index; on the first call both indices
		// are 0, so tab 0 is reset and then highlighted.
		indicatorViews[currIndex].setBackgroundColor(Color.WHITE);
		indicatorViews[currIndex].setTextColor(Color.BLACK);
		currIndex = position;
		indicatorViews[currIndex].setBackgroundColor(Color.parseColor("#ff7b1d"));
		indicatorViews[currIndex].setTextColor(Color.WHITE);
		if (position == 0) {
			vRefresh.setVisibility(View.VISIBLE);
		} else {
			vRefresh.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Index of the highlighted tab; it starts at 0 to match the page shown first.
	 */
	private int currIndex = 0;

	/**
	 * Chapter or BookMark last picked by the user; doHandlePaySuccessMsg reads it to choose where
	 * reading starts.
	 */
	private Object mReadData = null;

    public void setCheckedData(Object mReadData) {
        this.mReadData = mReadData;
    }

    /**
     * A Chapter opens at its own id with no start position, while a BookMark opens at its chapter
     * id starting from the mark; then this screen closes.
     */
    @Override
    protected void doHandlePaySuccessMsg() {
        Intent intent = null;
        if (mReadData instanceof Chapter) {
            Chapter readChapter = (Chapter) mReadData;
            intent = setChapterIntent(readChapter.getId(), null);
        } else if (mReadData instanceof BookMark) {
            BookMark readMark = (BookMark) mReadData;
            intent = setChapterIntent(readMark.getChapterId(), readMark);
        }
        intent.setClass(this, ReadActivity.class);
        startActivity(intent);
        Toast.makeText(ChapterContentActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
        finish();
    }

    private Intent setChapterIntent(String cId, BookMark bookMark) {
        ReadIntent readIntent = new ReadIntent();
        readIntent.setStartPosition(bookMark);
        readIntent.setChapterId(cId);
        readIntent.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);

        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        // With CLEAR_TOP, a ReadActivity already in the task is brought forward and the activities
        // above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null shelf book leaves the ReadIntent's book unset.
        if (shelfBook != null) {
            readIntent.setShelfBook(shelfBook);
        }
        // ReadActivity reads the request back under this key.
        bundle.putSerializable("ChapterIntent", readIntent);
        intent.putExtras(bundle);
        return intent;
    }

}

/*
 * Supplies the text of one online book to the reader engine a chapter at a time. The chapter list
 * is flattened from the volumes in the shared directory cache, and myReadingChapterIdx marks the
 * current chapter; the synchronized navigation methods move and read it. Opening a chapter first
 * asks ChapterPayUtil. Free chapters are taken from the ChapterPreLoader cache, or downloaded and
 * cached, then written into the BookModel through a BookReader. Other chapters go through
 * DoReadAyncTask, which asks the server for the pay mode and either renders the chapter or shows
 * the VIP page on the FBReaderApp singleton's BookTextView.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.json.JSONException;

public class MTxtNovelReader {
    /**
     * Index into the list from getChapters, 0 being the first chapter; set by gotoChapterById and
     * used for next, previous and read percent.
     */
    private int myReadingChapterIdx = 0;	
    private ContentService mContentService = null;
    
    private BookModel myBookModel;
	private BookReader myReader;
	private String myBookId;

	MTxtNovelReader(String bookId, BookModel bookModel) {
        myBookId = bookId;
		setMyBookModel(bookModel);

        mContentService = new ContentService(GlobalApp.getInstance());
		try {
			// A failed directory fetch is only printed, so construction still succeeds; chapters
			// are later read from the directory cache by book id, not from the list passed here.
			mContentService.getBookDirectory(bookId, new ArrayList<Volume>());
		} catch (ErrorMsgException e) {
			e.printStackTrace();
		}
	}

    public String getBookId() {
        return myBookId;
    }

    private List<Volume> getVolumes() {
        return GlobalApp.getInstance().getDirectoryCacheManager().getDirectoryByBookId(myBookId);
    }


    /**
     * Builds a new list on each call by walking the volumes in order and stamping every chapter
     * with the book id and its volume id, which loadChapterContent needs to download it. Volumes
     * of 3 and 2 chapters give 5 entries, index 3 being the first chapter of the second volume.
     */
    public List<Chapter> getChapters() {
        List<Chapter> chapters = new ArrayList<Chapter>();
        List<Volume> vs = this.getVolumes();
        for (Volume v : vs) {
            for (Chapter c : v.getChapterList()) {
                c.setBookId(myBookId);
                c.setVolumeId(v.getId());
                chapters.add(c);
            }
        }
        return chapters;
    }

    
	public synchronized boolean hasNextChapter() {
		// True while the index is below the last one: with 5 chapters, index 3 has a next and
		// index 4 does not; an empty list gives 0 < -1, which is false.
		return myReadingChapterIdx < getChapters().size() - 1;
	}

	public synchronized boolean hasPreviousChapter() {
		return myReadingChapterIdx > 0 && getChapters().size() > 0;
	}

	public synchronized Chapter getNextChapter() {
		return hasNextChapter() ? getChapters().get(myReadingChapterIdx + 1) : null;
	}

	public synchronized Chapter getPreviousChapter() {
		return hasPreviousChapter() ? getChapters().get(myReadingChapterIdx - 1) : null;
	}

    public synchronized Chapter gotoChapterById(String chapterId){
        // The index is reset before the search, so a null or unmatched id leaves the first chapter
        // as current; the first chapter with an equal id wins.
        myReadingChapterIdx = 0;
        if (chapterId != null) {
	        int i = 0;
            for(Chapter chapter : getChapters()) {
                if ( chapter.getId().equals(chapterId)) {
	            	myReadingChapterIdx = i;
                    break;
                }
	            i++;
            }
        }
        return this.getReadingChapter();
    }

    public synchronized Chapter getReadingChapter() {
        List<Chapter> chapters = getChapters();
        // Returns null instead of throwing when the list is empty or the index is out of range.
        return (chapters == null || myReadingChapterIdx < 0 || myReadingChapterIdx >= chapters.size()) ? null : chapters.get(myReadingChapterIdx);
	}

    public BookModel getMyBookModel() {
        return myBookModel;
    }

    public void setMyBookModel(BookModel myBookModel) {
        this.myBookModel = myBookModel;
		// Each new model gets its own BookReader, so the writer targets the model just set.
		myReader = new BookReader(myBookModel);
    }

    /**
	 * 设置内容
	 * @param chapterTitle 标题
	 * @param strContent 正文内容
	 */
	private synchronized boolean setContent(String chapterTitle, char[][] strContent) {
		// After delete() there is no writer, and nothing is written.
		if (myReader == null) {
			return false;
		} else {
			// Missing content is replaced by FBView.emptyContents so the chapter still gets a body
			// after its title.
			char[][] cs = (strContent == null) ? FBView.emptyContents : strContent;
			myReader.setMainTextModel();
			// The title is written as its own paragraph between enterTitle and exitTitle under
			// kind 1, and the body under kind 0; each pushKind is matched by a popKind.
			myReader.pushKind((byte) 1);
			myReader.enterTitle();
			myReader.beginParagraph();
			myReader.addData(chapterTitle.toCharArray());
			myReader.endParagraph();
			myReader.popKind();
			myReader.exitTitle();
			myReader.pushKind((byte) 0);
			formatAndSetChapterCotentData(cs);
			myReader.popKind();
			return true;
		}
	}

	/**
	 * 格式化章节内容
	 * @param strContent 正文内容
	 */
	private void formatAndSetChapterCotentData(char[][] strContent) {
		int i = 0;
		// Only the first paragraph written while the BookReader is not yet inited gets an 8-unit
		// fixed space in front and sets the flag; the loop then continues from index 1. With 3
		// paragraphs on a fresh reader, paragraph 0 is indented and 1 and 2 are plain; on an
		// inited reader all 3 are plain from i = 0.
		if (strContent != null && strContent.length > 0 && !myReader.IsInited()) {
			myReader.setInited(true);
			myReader.beginParagraph((byte) 0);
			myReader.addFixedHSpace((short) 8);
			myReader.addData(strContent[i]);
			myReader.endParagraph();
			i++;
		}
		if (strContent != null) {
			for (; i < strContent.length; i++) {
				myReader.beginParagraph();
				myReader.addData(strContent[i]);
				myReader.endParagraph();
			}
		}
		System.gc();
		System.gc();
	}

    /**
     * 取得章节数据
     */
    private synchronized char[][] getChapterContent(Chapter chapter) throws ErrorMsgException {
        if (chapter == null) {
            return null;
        }

        // The preloader cache is tried first, and only on a miss is the chapter loaded, which may
        // download it.
        char[][] strContent = ChapterPreLoader.Instance().getChapterContentByChapterId(chapter.getId());
        if (strContent == null) {
            strContent = loadChapterContent(chapter);

        }
        return strContent;
    }

    public boolean  readChapter(String chapterId) throws ErrorMsgException {
        // Because gotoChapterById falls back to index 0, chapter is null only when the book has no
        // chapters.
        Chapter chapter = gotoChapterById(chapterId);
        if (chapter == null) {
        	return false;
        } else {
            final FBReaderApp reader = (FBReaderApp)FBReaderApp.Instance();
            // Any VIP page left from a previous chapter is cleared before this one is shown.
            reader.BookTextView.destroyVIPChapterDrawInfo();

            // Free chapters are written synchronously on this thread. Others are handed to
            // DoReadAyncTask on the UI thread, and true is returned before that task finishes.
            if (ChapterPayUtil.isFree(reader.getAppContext(), getBookId(), chapter)) {
                setChapterContent(chapter.getName(), getChapterContent(chapter));
            } else {
                reader.getAppContext().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						new DoReadAyncTask(getBookId(), chapter, new ReadActivity.UIInvalidedOnChapterLoaded() {

                            @Override
                            public void repaint() {
                                reader.getViewWidget().repaint();
                            }

                        }).execute("");
					}
				});
            }
            return true;
        }
    }

    public char[][] loadChapterContent(Chapter chapter) throws ErrorMsgException {
        if (chapter == null) {
            return null;
        }
        // Downloads only when the chapter is not yet saved; unknown-host, I/O and JSON errors all
        // become an ErrorMsgException with one download-error message.
        if (!Chapter.hasDownload(getBookId(), chapter.getId())) {
            try {
                ContentService cs = new ContentService(FBReaderApp.Instance().getAppContext());
                cs.getAndSaveChapterByChapterId(chapter.getBookId(), chapter.getVolumeId(), chapter.getId());
            } catch (UnknownHostException e){
                throw new ErrorMsgException("下载章节内容出错");
            }
            catch (IOException e) {
                throw new ErrorMsgException("下载章节内容出错");
            } catch (JSONException e) {
                throw new ErrorMsgException("下载章节内容出错");
            }
        }
        // A saved chapter is read from storage and put into the preloader cache. The result is
        // whatever the cache then holds, which is null if nothing was saved.
        if (Chapter.hasDownload(getBookId(), chapter.getId())) {
            String strContent = ChapterReader.readContent(chapter);
            ChapterPreLoader.Instance().putChapterContentToCache(chapter.getId(),strContent);
        }
        char[][] strChapterContents = ChapterPreLoader.Instance().getChapterContentByChapterId(chapter.getId());
        System.gc();
        System.gc();
        return strChapterContents;
    }

    public void setChapterContent(String chapterName, char[][] strChapterContent) {
        FBReaderApp fbreader = (FBReaderApp)FBReaderApp.Instance();
        // The view is detached from the model, caches are cleared and the model is reset before
        // the new text is written; the view gets the text model back only afterwards.
        fbreader.BookTextView.setModel(null);

        fbreader.clearTextCaches();
        if (fbreader.Model != null)
            fbreader.Model.reset();

        setContent(chapterName, strChapterContent);

        if (fbreader.Model != null)
            fbreader.BookTextView.setModel(fbreader.Model.getTextModel());

    }

    /**
     * Returns -1 for a null or unknown id and, unlike gotoChapterById, leaves the current index
     * unchanged.
     */
    public synchronized  int getChapterIdxByChapterId(String chapterId){
        if (chapterId == null) {
            return -1;
        }
        int i = 0;
        for(Chapter chapter : this.getChapters()) {
            if ( chapter.getId().equals(chapterId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public synchronized int getReadingChapterIdx() {
        return myReadingChapterIdx;
    }

    public int getChapterCount() {
        return this.getChapters().size();
    }

    public void gotoPreChapter(ReadActivity.UIInvalidedOnChapterLoaded cb) {
        // At the first or last chapter the neighbour is null, and gotoChapter does nothing.
        gotoChapter(getPreviousChapter(), cb);
    }

    public void gotoNextChapter(ReadActivity.UIInvalidedOnChapterLoaded cb) {
        gotoChapter(getNextChapter(), cb);
    }

    public void gotoChapter(Chapter chapter) {
        this.gotoChapter(chapter, null);
    }

    /**
     * Free chapters are rendered through the reader attached to the open book, and others through
     * a DoReadAyncTask started on the UI thread; a null chapter is ignored.
     */
    private void gotoChapter(final Chapter chapter,final  ReadActivity.UIInvalidedOnChapterLoaded cb) {
        if (null != chapter) {
            final FBReaderApp reader = (FBReaderApp)FBReaderApp.Instance();
            BookModel m = reader.Model;
            final MTxtNovelReader txtReader = ((M17kPlainTxtBook) m.Book).getReader();
            reader.BookTextView.destroyVIPChapterDrawInfo();

           if (ChapterPayUtil.isFree(reader.getAppContext(), txtReader.getBookId(), chapter)) {
                doReadChapter(reader, txtReader, chapter,cb);
            } else {
                reader.getAppContext().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						new DoReadAyncTask(getBookId(), chapter, cb).execute("");
					}
				});
            }
        }
    }

    /**
     * Decides on a background thread whether a chapter can be read without paying, showing a
     * non-cancelable progress dialog meanwhile. It then renders the chapter or shows the VIP page.
     */
    private class DoReadAyncTask extends AsyncTask<String, String, Boolean> {
    	private String mBookId;
        private Chapter mChapter;
        private ReadActivity.UIInvalidedOnChapterLoaded mCb;
        private ProgressDialog pd = null;

        private String errMsg = null;

        DoReadAyncTask(String bookId, Chapter chapter, ReadActivity.UIInvalidedOnChapterLoaded cb) {
        	mBookId = bookId;
            mChapter = chapter;
            mCb = cb;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isFree = false;
        	ContentService cs = new ContentService(GlobalApp.getInstance());
            // A non-numeric chapter id, or any other failure, leaves the result false; only
            // failures other than NumberFormatException set errMsg.
            try {
            	
            	Log.d("PAYMODE", "111 chapterId:" + mChapter.getId()  + " bookId:"  + mBookId + " isFree:" + isFree + " uid:" + AccountUtils.getUid());
            	BookPayMode mode = cs.getBookPayMode(mBookId, Integer.parseInt(mChapter.getId()));
            	// A chapter counts as free when its pay mode says free or its price is zero or
            	// less; for example, price 0 with isFree 0 is free.
            	if (mode.isFree == 1 || mode.price <= 0) {
            		isFree = true;
            	} else {
            		isFree = false;
            	}
            	 Log.d("PAYMODE", "chapterId:" + mChapter.getId() 
            			 + " bookId:"  + mBookId 
            			 + " isFree:" + isFree + " uid:" + AccountUtils.getUid());
                if (mode.isFree == 1 || mode.price <= 0) {
                    isFree = true;
                } else {
                    isFree = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                errMsg = e.getLocalizedMessage();
            }
            return isFree;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
            	// Any exception from dismissing the dialog is ignored, so the result is still
            	// handled.
            	pd.dismiss();
            } catch(Exception e) {

            }
            // Free chapters are loaded and rendered. Otherwise, whether the query failed or
            // reported a price, the view's caches are cleared, the VIP page is set up for the
            // chapter and the callback repaints on the UI thread.
            if (result) {
               MTxtNovelReader.this.doReadChapter((FBReaderApp)FBReaderApp.Instance(), MTxtNovelReader.this, mChapter, mCb);
            } else {
                if (errMsg != null) {
                    FBReaderApp reader = (FBReaderApp)FBReaderApp.Instance();
                    reader.BookTextView.clearCaches();
					reader.BookTextView.initVIPChapterDrawInfo(MTxtNovelReader.this, mChapter);
                    if (mCb != null) {
						reader.getAppContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCb.repaint();
							}
						});
                    }
                } else {
                    FBReaderApp reader = (FBReaderApp)FBReaderApp.Instance();
                    reader.BookTextView.clearCaches();
                    reader.BookTextView.initVIPChapterDrawInfo(MTxtNovelReader.this, mChapter);
                    if (mCb != null) {
						reader.getAppContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCb.repaint();
							}
						});
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ReadActivity.mContext);
            pd.setMessage("正在加载...");
            pd.setCancelable(false);
            pd.show();
        }
    }

    public void delete() {
		// Dropping the writer makes later setContent calls return false without writing.
		myReader = null;
	}

    public Chapter getChapterByPercent(int percent) {
        List<Chapter> chapters = getChapters();
        // For percent 1..100 this picks the chapter at 1-based position size*percent/100. For
        // example, 200 chapters at 50% gives index 99, and percent 0 gives index 0. With no
        // chapters there is none to pick, and null is returned, as getReadingChapter does.
        int idx =chapters.size() * percent /100;
        int index = idx -1 < 0 ? 0 : idx -1;
        return chapters.isEmpty() ? null : chapters.get(index);
    }

    public int getReadPercent() {
        int count =  this.getChapters().size();
        // Percent of chapters reached, counting the current one, using integer division: index 4
        // of 10 chapters gives (4+1)*100/10 = 50; an empty list reports 100.
        return  count <= 0 ? 100 : (myReadingChapterIdx +1) * 100 / count;
    }

    private void doReadChapter(final FBReaderApp reader, final MTxtNovelReader txtReader,  final Chapter chapter, final ReadActivity.UIInvalidedOnChapterLoaded cb) {
        // Cached content is rendered at once: the index moves to the chapter, its text is written,
        // both cursors go to their paragraph start, and the view jumps to the start cursor and
        // repaints. The callback then repaints on the UI thread.
        char[][] strContent = ChapterPreLoader.Instance().getChapterContentByChapterId(chapter.getId());
        if (strContent != null) {
            txtReader.gotoChapterById(chapter.getId());
            txtReader.setChapterContent(chapter.getName(), strContent);
            reader.BookTextView.getStartCursor().moveToParagraphStart();
            reader.BookTextView.getEndCursor().moveToParagraphStart();
            reader.BookTextView.gotoPosition(reader.BookTextView.getStartCursor());
            reader.getViewWidget().repaint();//整体刷新
            if (cb != null) {
				reader.getAppContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cb.repaint();
					}
				});
            }
        } else {
            // On a cache miss the chapter is loaded while the loadingBook message shows, and load
            // errors appear as a toast. The second runnable then renders the chapter the same way,
            // but only if the cache now holds its text; otherwise nothing changes.
            UIUtil.runWithMessage(reader.getAppContext(), "loadingBook",
					new RunnableWidthUIMessage(reader.getAppContext()) {

						@Override
						public void run() {
							try {
								txtReader.loadChapterContent(chapter);
							} catch (ErrorMsgException e) {
								e.printStackTrace();
								showToastMessageOnUiThread(e.getLocalizedMessage());
							} catch(Throwable t) {
								t.printStackTrace();
							}
						}
					},
					new Runnable() {
						public void run() {

                            char[][] strContent = ChapterPreLoader.Instance().getChapterContentByChapterId(chapter.getId());
                            if (strContent != null) {
                                txtReader.gotoChapterById(chapter.getId());
                                txtReader.setChapterContent(chapter.getName(), strContent);
                                reader.BookTextView.getStartCursor().moveToParagraphStart();
                                reader.BookTextView.getEndCursor().moveToParagraphStart();
                                reader.BookTextView.gotoPosition(reader.BookTextView.getStartCursor());
                                reader.getViewWidget().repaint();//整体刷新
                                if (cb != null) {
									reader.getAppContext().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cb.repaint();
										}
									});
                                }
                            }
						}
					}, false);
        }
    }
}

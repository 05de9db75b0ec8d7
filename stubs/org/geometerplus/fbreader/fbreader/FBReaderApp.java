// Stand-in for the reading engine's FBReaderApp (the engine's reader application): it opens a book
// through the plugin for its file into a BookModel, shows it in its one text view, and runs the
// actions the app registers by id.
package org.geometerplus.fbreader.fbreader;

import android.app.Activity;
import android.widget.Toast;

import com.ixneren.readerapi.network.ErrorMsgException;

import java.util.HashMap;

import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class FBReaderApp extends ZLApplication {
	public final ZLBooleanOption IsAutoPayVIPChapter = new ZLBooleanOption(false);

	public final FBView BookTextView;
	public volatile BookModel Model;

	private final Activity myActivity;
	private final HashMap<String, FBAction> myIdToActionMap = new HashMap<String, FBAction>();

	public FBReaderApp(Activity activity) {
		myActivity = activity;
		BookTextView = new FBView(this);
	}

	@Override
	public Activity getAppContext() {
		return myActivity;
	}

	public FBView getViewWidget() {
		return BookTextView;
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	public void addAction(String actionId, FBAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public void runAction(String actionId, Object... params) {
		final FBAction action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.run(params);
		}
	}

	/**
	 * Reads the book in the background under the message "loadingBook", shows it at its stored
	 * position, then runs postAction on the UI thread.
	 */
	public void openBook(final ReadBook book, Runnable postAction) {
		UIUtil.runWithMessage(myActivity, "loadingBook", new Runnable() {
			public void run() {
				openBookInternal(book);
			}
		}, postAction, true);
	}

	private synchronized void openBookInternal(ReadBook book) {
		final JavaFormatPlugin plugin = PluginCollection.Instance().getPlugin(book.File);
		if (plugin == null || !plugin.readMetaInfo(book)) {
			return;
		}
		// The plugin writes the chapter through FBReaderApp.Model, so the model is set first.
		Model = new BookModel(book);
		try {
			plugin.readModel(Model);
		} catch (final ErrorMsgException e) {
			myActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(myActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		final ZLTextPosition position = book.getStoredPosition();
		if (position != null) {
			BookTextView.gotoPosition(position);
		}
	}
}

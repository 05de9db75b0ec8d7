// Stand-in for the reading engine's JavaFormatPlugin (the engine's reader of one book format): the app's
// plugin reads its books into a BookModel.
package org.geometerplus.fbreader.formats;

import com.ixneren.readerapi.network.ErrorMsgException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public abstract class JavaFormatPlugin {
	private final String myFileType;

	protected JavaFormatPlugin(String fileType) {
		myFileType = fileType;
	}

	public boolean acceptsFile(ZLFile file) {
		return myFileType.equals(file.getExtension());
	}

	public abstract boolean readMetaInfo(ReadBook book);

	public abstract boolean readModel(BookModel model) throws ErrorMsgException;

	public abstract String readAnnotation(ZLFile file);

	public abstract ZLImage readCover(ZLFile file);
}

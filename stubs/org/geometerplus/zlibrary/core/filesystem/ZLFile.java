// Stand-in for the reading engine's ZLFile (the engine's file): a book's file, whose extension chooses
// the format plugin that reads it.
package org.geometerplus.zlibrary.core.filesystem;

public abstract class ZLFile {
	/** The file's path, by which the engine keeps what it stores of the book. */
	public abstract String getPath();

	/** The file type that PluginCollection matches against each plugin's type. */
	public abstract String getExtension();
}

// Stand-in for the reading engine's FBAction (the engine's action that the app registers under an id
// and the reader runs with parameters).
package org.geometerplus.fbreader.fbreader;

public abstract class FBAction {
	protected final FBReaderApp Reader;

	public FBAction(FBReaderApp fbreader) {
		Reader = fbreader;
	}

	protected abstract void run(Object... params);
}

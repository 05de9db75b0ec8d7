// Stand-in for the reading engine's ZLApplication (the engine's application core): a plain base class
// with only the members the project calls.
package org.geometerplus.zlibrary.core.application;

import android.app.Activity;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	/** The application made last. */
	public static ZLApplication Instance() {
		return ourInstance;
	}

	protected ZLApplication() {
		ourInstance = this;
	}

	/** The activity that shows this application (a member the app added to the engine). */
	public abstract Activity getAppContext();
}

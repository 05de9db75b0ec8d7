// Stand-in for the reading engine's ZLBooleanOption (the engine's stored yes/no setting): the value is
// kept in memory.
package org.geometerplus.zlibrary.core.options;

public class ZLBooleanOption {
	private boolean myValue;

	/**
	 * The engine's option also takes a group and an option name and keeps its value across runs;
	 * here only the default is held in memory.
	 */
	public ZLBooleanOption(boolean defaultValue) {
		myValue = defaultValue;
	}

	public void setValue(boolean value) {
		myValue = value;
	}
}

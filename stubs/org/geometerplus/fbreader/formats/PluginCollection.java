// Stand-in for the reading engine's PluginCollection (the engine's list of format plugins): it holds
// the app's one plugin, for its chapter books.
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.formats.m17k.MTxtNovelPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class PluginCollection {
	private static PluginCollection ourInstance;

	private final JavaFormatPlugin[] myPlugins = { new MTxtNovelPlugin() };

	public static synchronized PluginCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new PluginCollection();
		}
		return ourInstance;
	}

	/** The plugin that reads the file, or null. */
	public JavaFormatPlugin getPlugin(ZLFile file) {
		for (JavaFormatPlugin plugin : myPlugins) {
			if (plugin.acceptsFile(file)) {
				return plugin;
			}
		}
		return null;
	}
}

// Stand-in for the reading engine's ZLImage (the engine's image type): only a type; the app's plugin
// has no covers.
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
}

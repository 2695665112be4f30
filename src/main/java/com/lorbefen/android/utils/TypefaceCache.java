/*
 * Keeps one Typeface per font name in a static map shared by all callers. Each font is loaded from
 * the app assets on first request and reused afterwards; a reverse lookup finds the name of a
 * cached typeface.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

	private static final Map<String, Typeface> typefaceCache = new HashMap<>();

	public static Typeface getTypeface(Context context, String fontName) {
		synchronized (typefaceCache) {
			if (!typefaceCache.containsKey(fontName)) {
				// A name such as "title" loads "assets/title.ttf". Holding the map's lock makes
				// concurrent first calls load it once.
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), "assets/" + fontName + ".ttf");
				typefaceCache.put(fontName, typeface);
			}
			return typefaceCache.get(fontName);
		}
	}

	public static String getFontName(Typeface typeface) {
		for (Map.Entry<String, Typeface> entry : typefaceCache.entrySet()) {
			// Compared by reference, so only instances handed out by getTypeface match; returns
			// null otherwise.
			if (entry.getValue() == typeface) {
				return entry.getKey();
			}
		}
		return null;
	}

}

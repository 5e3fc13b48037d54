package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Simple cache for avoiding repeated parsing of font files every time a font is
 * used.
 *
 */
public enum Typefaces {

	WhitneyBold("Whitney-Bold"),
	WhitneyBook("Whitney-Book"),
	WhitneyBookItalic("Whitney-BookItalic"),
	WhitneyLight("Whitney-Light"),
	WhitneyLightItalic("Whitney-LightItalic"),
	WhitneyMedium("Whitney-Medium"),
	WhitneySemibold("Whitney-Semibold");

	/**
	 * Cached per constant for the process lifetime. The first caller's context loads the font, and
	 * later calls reuse it whatever context they pass.
	 */
	private Typeface typeface = null;
	private final String mFontName;

	Typefaces(String fontName) {
		mFontName = fontName;
	}

	public Typeface getInstance(Context context) {
		if (typeface == null) {
			// For example, WhitneyBold loads the asset font/Whitney-Bold.otf.
			typeface = Typeface.createFromAsset(context.getAssets(), String.format("font/%s.otf", mFontName));
		}
		return typeface;
	}
}

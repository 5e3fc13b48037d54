/*
 * Text view that sets its font from the Typefaces cache when it is built. The selector is fixed at
 * 0, so the switch picks Whitney Medium, the same font as the default branch.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StyledTextView extends TextView {

	public StyledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int typefaceType = 0;
		final Typefaces typeface;
		switch (typefaceType) {
		case 0:
			typeface = Typefaces.WhitneyMedium;
			break;
		case 1:
			typeface = Typefaces.WhitneyBook;
			break;
		case 2:
			typeface = Typefaces.WhitneyLight;
			break;
		case 3:
			typeface = Typefaces.WhitneyBold;
			break;
		case 4:
			typeface = Typefaces.WhitneySemibold;
			break;
		case 5:
			typeface = Typefaces.WhitneyBookItalic;
			break;
		case 6:
			typeface = Typefaces.WhitneyLightItalic;
			break;
		default:
			typeface = Typefaces.WhitneyMedium;
			break;
		}

		// isInEditMode is true in layout tool previews, and the font load from assets is skipped
		// there.
		if (!isInEditMode()) {
			setTypeface(typeface.getInstance(context));
		}
	}
}

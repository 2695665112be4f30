/*
 * Picks a typeface for a TextView and applies it, together with letter and line spacing, all
 * inside the constructor; the object only keeps the chosen typeface. An explicit typeface wins.
 * Otherwise the FontWeight is mapped to a system or bundled font, with a coarser mapping before
 * Android 9, and a null weight keeps the view's current typeface. On devices set to Korea and
 * Korean, non-NUMBER text is tightened by size. Text that NameUtils.shouldStyleText accepts is
 * instead rebuilt as spans over its non-alphanumeric characters.
 */
package com.lorbefen.android.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lorbefen.android.R;
import com.lorbefen.android.ui.SalonMainActivity;
import com.lorbefen.android.weekview.NameUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextStyler {
	private Typeface typeface;

	public TextStyler(Typeface typeface, FontWeight fontWeight, TextView textView) {
		super();

		textView.getContext();

		// The text is captured before any styling, and the span path below rebuilds the view's
		// text from this snapshot.
		String value = textView.getText().toString();

		Typeface typeface3;
		if (typeface == null) {
			if (fontWeight == null) {
				typeface = textView.getTypeface();
				this.typeface = typeface;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				switch (fontWeight) {
				case REGULAR:
					typeface = Typeface.create(Typeface.DEFAULT, 0);
					this.typeface = typeface;
					break;
				case LIGHT:
					typeface = Typeface.create("sans-serif-light", 0);
					this.typeface = typeface;
					break;
				case BOLD:
					typeface = Typeface.create(Typeface.DEFAULT, 1);
					this.typeface = typeface;
					break;
				case SEMI_BOLD:
					typeface = Typeface.create(Typeface.DEFAULT, 600, false);
					this.typeface = typeface;
					break;
				case MEDIUM:
					typeface = Typeface.create("sans-serif-medium", 0);
					this.typeface = typeface;
					break;
				case NUMBER:
					typeface = ResourcesCompat.getFont(textView.getContext(), R.font.poppins_light);
					this.typeface = typeface;
					break;
				case TITLE:
					typeface = ResourcesCompat.getFont(textView.getContext(), R.font.quicksand_bold);
					this.typeface = typeface;
					break;
				}
			} else
				switch (fontWeight) {
				default:
					break;
				case REGULAR:
				case LIGHT:
					this.typeface = Typeface.create(Typeface.SANS_SERIF, 0);
					break;

				case BOLD:
				case SEMI_BOLD:
				case MEDIUM:
				case TITLE:
					this.typeface = Typeface.create(Typeface.SANS_SERIF, 1);
					break;

				case NUMBER: {
					typeface3 = ResourcesCompat.getFont(textView.getContext(), R.font.poppins_light);
					this.typeface = typeface3;
					break;
				}
				}
		} else {
			this.typeface = typeface;
		}

		if (fontWeight == FontWeight.NUMBER) {

			// Letter spacing is in ems. NUMBER resets it to 0 and skips every size-based rule
			// below.
			textView.setLetterSpacing(0f);

			textView.getContext().getResources().getConfiguration().getLayoutDirection();
			textView.setTypeface(this.typeface);

		} else { // number 가 아닌 경우

			textView.setTypeface(this.typeface);

			if (ViewUtils.getDeviceCountryCode2() != null && ViewUtils.getDeviceCountryCode2().equals("KR") && ViewUtils.getDeviceLanguageCode2() != null && ViewUtils.getDeviceLanguageCode2().equals("ko")) { // korea type and language

				if (NameUtils.shouldStyleText(textView.getText().toString())) {
					textView.setTypeface(this.typeface);
					float space = 0f;

					// Tiers use the text size converted to sp. A 14sp view gets -0.06, one under
					// 10sp keeps 0, and only 20sp and up also shrinks line height to 0.95.
					if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 20) {
						space = -0.08f;
						textView.setLineSpacing(0f, 0.95f);
					} else if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 13) {
						space = -0.06f;
					} else if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 11) {
						space = -0.04f;
					} else if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 10) {
						space = -0.015f;
					}

					SpannableString baseSpanString = new SpannableString(value);

					SpannableString spanString = new SpannableString(value);

					// The class excludes only ASCII letters and digits, so Hangul, spaces and
					// punctuation all match. For "AB 가" the space and 가 each get spans.
					final Pattern p = Pattern.compile("[^A-Za-z0-9]"); // matches non-alphanumeric characters

					Matcher m = p.matcher(spanString);

					Typeface boldFont;

					// In extreme animation mode, the bold font for TITLE and MEDIUM spans is the
					// bundled quicksand_bold; otherwise it is bold sans-serif.
					boolean extremeMode = SalonMainActivity.Companion.isExtremeAnimationOn(textView.getContext());
					if (extremeMode) {
						boldFont = ResourcesCompat.getFont(textView.getContext(), R.font.quicksand_bold);

					} else {
						boldFont = Typeface.create(Typeface.SANS_SERIF, 1);
					}

					while (m.find()) {
						if (fontWeight == FontWeight.TITLE) {
							baseSpanString.setSpan(new NameUtils.TypefaceSpan("", boldFont), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else if (fontWeight == FontWeight.MEDIUM) {
							baseSpanString.setSpan(new NameUtils.TypefaceSpan("", boldFont), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						// Spacing spans are added for every weight, typeface spans only for TITLE
						// and MEDIUM. SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading to text
						// inserted at their edges.
						baseSpanString.setSpan(new LetterSpacingSpan(space), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					textView.setText(baseSpanString);
					// Returning here skips the view-wide tiers below; the spans carry the spacing
					// instead.
					return;
				}

				// TITLE is tighter than other weights, and at 16sp and up tighter still in extreme
				// animation mode. For example, an 18sp TITLE in extreme mode gets -0.03 with line
				// multiplier 1.
				if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 20) { // 20sp over
					if (fontWeight == FontWeight.TITLE) {
						if (SalonMainActivity.Companion.isExtremeAnimationOn(textView.getContext())) {
							textView.setLetterSpacing(-0.04f);
						} else {
							textView.setLetterSpacing(-0.02f);
						}
					} else {
						textView.setLetterSpacing(-0.02f);
					}

					textView.setLineSpacing(0f, 0.90f);
				} else if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 16) { // 16sp <= , < 20sp
					if (fontWeight == FontWeight.TITLE) {
						if (SalonMainActivity.Companion.isExtremeAnimationOn(textView.getContext())) {
							textView.setLetterSpacing(-0.03f);
						} else {
							textView.setLetterSpacing(-0.01f);
						}
					} else {
						textView.setLetterSpacing(-0.01f);
					}
					textView.setLineSpacing(0f, 1f);
				} else if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 13) { // 13sp <= , < 16sp
					if (fontWeight == FontWeight.TITLE) {
						textView.setLetterSpacing(-0.01f);
						textView.setLineSpacing(0f, 0.85f);
					} else {
						textView.setLetterSpacing(0f);
						textView.setLineSpacing(0f, 1f);
					}
				} else if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 12) { // 12sp <= , < 13sp
					if (fontWeight == FontWeight.TITLE) {
						textView.setLetterSpacing(-0.01f);
					} else {
						textView.setLetterSpacing(0f);
					}
					textView.setLineSpacing(0f, 1f);
				} else  // size < 12sp
				{
					// Below 12sp the line spacing is left as it was.
					textView.setLetterSpacing(0f);
				}
			} else { // other locales

				// Outside Korea with Korean, text under 20sp keeps whatever spacing it had.
				if (ViewUtils.pxToSp(textView.getContext(), (int)textView.getTextSize()) >= 20) {
					textView.setLetterSpacing(-0.02f);
					textView.setLineSpacing(0f, 0.80f);
				}
			}
		}
	}
}

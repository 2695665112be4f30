/*
 * An ArrayList of Language entries whose contains, indexOf, lastIndexOf and remove accept only
 * Language arguments. They delegate to the ArrayList versions and return false or -1 for any other
 * argument. getLanguageName finds the first entry whose db code equals the given one and builds a
 * label from that entry's Android locale code. The label names the language and country in that
 * language itself, then the language name in the device's default locale. Codes with an underscore
 * are split into language and country; plain codes are used whole.
 */
package com.lorbefen.android.utils;

import com.lorbefen.android.model.Language;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public final class LanguageList extends ArrayList<Language> {


	public boolean containsLanguage(Language language) {
		return super.contains(language);
	}

	@Override
	public final boolean contains(Object obj) {
		if (obj instanceof Language) {
			return containsLanguage((Language)obj);
		} else {
			return false;
		}
	}

	/**
	 * Returns "not in the list" when no entry matches. Returns "error" when building the label
	 * throws, for example when the matched entry's Android code is null. Objects.equals lets a
	 * null dbCode match an entry whose db code is null.
	 */
	public final String getLanguageName(String dbCode) {

		String languageName = "not in the list";

		for (int i = 0; i < size(); i++) {
			if (Objects.equals(get(i).getDbCode(), dbCode)) {

				String inputLanguage = get(i).getAndCode();

				try {

					if (inputLanguage.contains("_")) { // language code로 바꿔준다.
						// split with limit -1 keeps empty parts. So "pt_BR" gives language "pt"
						// and country "BR", and "pt_" gives an empty country.
						String languageCode = inputLanguage.split("_", -1)[0];
						String countryCode = inputLanguage.split("_", -1)[1];
						Locale locale = new Locale(languageCode, countryCode);

						if (!Objects.equals(languageCode, ViewUtils.getDeviceLanguageCode2())) {
							// For "pt_BR" with an English default locale this gives roughly
							// "português (Brasil) - Portuguese".
							languageName = locale.getDisplayLanguage(new Locale(languageCode, countryCode)) +
									" (" +
									locale.getDisplayCountry(new Locale(languageCode, countryCode)) +
									") - " +
									locale.getDisplayLanguage(Locale.getDefault());
						} else {

							// When the entry is the device language and is Arabic or Persian, two
							// U+202D left-to-right override characters are put in front. The rest
							// of the label is the same in every branch.
							if (languageCode.equals("ar") || languageCode.equals("fa")) {
								languageName = "\u202D\u202D"+locale.getDisplayLanguage(new Locale(languageCode, countryCode)) +
										" (" +
										locale.getDisplayCountry(new Locale(languageCode, countryCode)) +
										") - " +
										locale.getDisplayLanguage(Locale.getDefault());
							} else {
								languageName = locale.getDisplayLanguage(new Locale(languageCode, countryCode)) +
										" (" +
										locale.getDisplayCountry(new Locale(languageCode, countryCode)) +
										") - " +
										locale.getDisplayLanguage(Locale.getDefault());
							}
						}
						LogUtils.INSTANCE.log("getLanguageNameByDBCode : dbcode : " + dbCode + " languageCode:" + languageCode + "/countryCode:" + countryCode + " -> languageName : " + languageName);

					} else {  // 두자리 언어 코드가 들어왔을 경우 처리
						Locale locale = new Locale(inputLanguage);

						// Here the whole code is compared with the device language, whereas the
						// split branch compares only the language part.
						if (!Objects.equals(inputLanguage, ViewUtils.getDeviceLanguageCode2())) {
							languageName = locale.getDisplayName(new Locale(inputLanguage)) + " - " + locale.getDisplayLanguage(Locale.getDefault());
						} else {

							if (inputLanguage.equals("ar") || inputLanguage.equals("fa")) {
								languageName = "\u202D\u202D" + locale.getDisplayName(new Locale(inputLanguage)) + " - " + locale.getDisplayLanguage(Locale.getDefault());
							} else {
								languageName = locale.getDisplayName(new Locale(inputLanguage)) + " - " + locale.getDisplayLanguage(Locale.getDefault());
							}
						}
						LogUtils.INSTANCE.log("getLanguageNameByDBCode : dbcode : " + dbCode + "  -> languageName : " + languageName);
					}

				} catch (Exception e) {
					LogUtils.INSTANCE.log("getLanguageNameByDBCode : dbCode:" + dbCode + " -> e:" + e.getLocalizedMessage() + " ");
					languageName = "error";
				}

				// Only the first matching entry is used.
				break;
			}
		}
		return languageName;
	}

	public int baseSize() {
		return super.size();
	}

	@Override
	public final int indexOf(Object obj) {
		if (obj instanceof Language) {
			return indexOfLanguage((Language)obj);
		} else {
			return -1;
		}
	}

	public int indexOfLanguage(Language language) {
		return super.indexOf(language);
	}

	@Override
	public final int lastIndexOf(Object obj) {
		if (obj instanceof Language) {
			return lastIndexOfLanguage((Language)obj);
		} else {
			return -1;
		}
	}

	public int lastIndexOfLanguage(Language language) {
		return super.lastIndexOf(language);
	}

	@Override
	public final boolean remove(Object obj) {
		if (obj instanceof Language) {
			return removeLanguage((Language)obj);
		} else {
			return false;
		}
	}

	public boolean removeLanguage(Language language) {
		return super.remove(language);
	}

	/**
	 * Routed through baseSize so the count is the plain ArrayList size.
	 */
	@Override
	public final int size() {
		return baseSize();
	}
}

/*
 * Returns the default locale's string form, for example en_US.
 */
package com.tormetec.localize;

import java.util.Locale;

public class Language {
	public static String GetLanguage()
	{
		Locale LocaleInfo = Locale.getDefault();
		return LocaleInfo.toString();
	}
}

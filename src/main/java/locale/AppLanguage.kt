/*
 * Pairs each language code with a region to build the Locale that gets applied. of() maps a stored
 * code back by exact match, with case mattering.
 */
package locale

import java.util.Locale

/**
 * The languages the app offers: [language] is the code the session stores, [country] the region
 * of the locale applied with it.
 */
enum class AppLanguage(val language: String, private val country: String) {
    English("en", "US"),
    Arabic("ar", "KW"),
    Hindi("hi", "IN"),
    Malayalam("ml", "IN"),
    Bengali("bn", "BD"),
    Telugu("te", "IN"),
    Sinhala("si", "LK"),
    Gujarati("gu", "IN"),
    Marathi("mr", "IN");

    /**
     * Builds a new Locale on each read; for example, Arabic gives ar_KW.
     */
    val locale: Locale get() = Locale(language, country)

    /**
     * The language's name in its own words
     */
    val displayName: String get() = Locale(language).getDisplayLanguage(Locale(language))

    /**
     * of() scans the entries in declaration order; the codes are unique, so at most one matches.
     */
    companion object {
        /**
         * The language of the stored code, or null for none or an unknown one
         */
        @JvmStatic
        fun of(language: String?): AppLanguage? = values().firstOrNull { it.language == language }
    }
}

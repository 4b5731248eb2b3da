/*
 * Builds the list of languages and the current choice, taking the stored code first, then the
 * device locale, then English. A new choice applies the locale and restarts the app as a fresh
 * task at the landing screen.
 */
package changelanguage

import android.content.Intent
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.landing.LandingActivity
import locale.AppLanguage
import localization.LocaleHelper

/**
 * The change-language screen: lists the languages with the chosen one marked; choosing another
 * stores it, applies its locale and restarts the app from its first screen.
 */
class ChangeLanguageViewModel(private val activity: BaseActivity) {
    /**
     * Every AppLanguage constant in declaration order, so the list on screen follows the enum.
     */
    val languages: List<AppLanguage> = AppLanguage.values().toList()

    /**
     * The language in use: the stored one, else the one of the device's locale, else English
     */
    val selected = ObservableField(
        AppLanguage.of(SessionManager.getInstance(activity).getLanguage())
            ?: AppLanguage.of(LocaleHelper.getCurrentLocale().language) ?: AppLanguage.English)

    fun onLanguageSelected(language: AppLanguage) {
        // Picking the language already marked does nothing, so no restart happens.
        if (language == selected.get()) return
        selected.set(language)
        LocaleHelper.setLocale(activity, language)
        // The locale is applied before the restart. NEW_TASK together with CLEAR_TASK drops every
        // screen of the old task, so none of them is left showing the previous language.
        activity.startActivity(Intent(activity, LandingActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}

/*
 * Keeps the app's language in the session and applies it. setLocale stores a choice and sets the
 * JVM default locale. onAttach rereads the stored code and returns a derived context whose
 * resources use that locale. Resources come from such a derived context, so the change shows only
 * in contexts created after setLocale.
 */
package localization

import android.content.Context
import android.content.res.Configuration
import com.evvato.amxremit.SessionManager
import locale.AppLanguage
import java.util.Locale

/**
 * Applies the language stored in the session: the default locale, and each screen's resources.
 */
object LocaleHelper {
    /**
     * The locale the app runs in
     */
    @JvmStatic
    fun getCurrentLocale(): Locale = Locale.getDefault()

    /**
     * Stores [language] and makes its locale the default; screens started from now on show it
     */
    @JvmStatic
    fun setLocale(context: Context, language: AppLanguage) {
        SessionManager.getInstance(context).setLanguage(language.language)
        Locale.setDefault(language.locale)
    }

    /**
     * The context with the stored language's locale, or the context itself when none is stored
     */
    @JvmStatic
    fun onAttach(context: Context): Context {
        val language = AppLanguage.of(SessionManager.getInstance(context).getLanguage()) ?: return context
        Locale.setDefault(language.locale)
        // Copies the configuration so the passed context's own configuration is left unchanged.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(language.locale)
        return context.createConfigurationContext(configuration)
    }
}

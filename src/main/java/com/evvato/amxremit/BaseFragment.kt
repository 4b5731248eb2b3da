/*
 * Requires each fragment to supply the title string of its page.
 */
package com.evvato.amxremit

import androidx.fragment.app.Fragment

/**
 * The base of the app's fragments: each names its page.
 */
abstract class BaseFragment : Fragment() {
    abstract fun getTitle(): String
}

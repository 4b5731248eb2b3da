/*
 * Subclasses supply only a title. onCreate inflates the shared layout, sets a toolbar with a back
 * arrow and writes the extras as sorted "key: value" lines, recursing into nested bundles.
 */
package com.evvato.amxremit

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.modernexchnage.omn.R

/**
 * A screen of a flow this version doesn't hold: it shows, under the toolbar, what it was handed
 * (its extras, one line each; a bundle's entries indented under it) and goes back on back.
 */
abstract class PlainExtrasActivity : BaseActivity() {
    /**
     * The toolbar's title
     */
    abstract val screenTitle: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extras)
        showActionBar(findViewById<Toolbar>(R.id.toolbar)!!, getString(screenTitle), true, false)
        val lines = StringBuilder()
        // A screen started without extras shows empty text.
        intent.extras?.let { describe(it, "", lines) }
        findViewById<TextView>(R.id.extras_text)!!.text = lines.toString().trimEnd()
    }

    private fun describe(bundle: Bundle, indent: String, lines: StringBuilder) {
        // Keys are sorted so the lines keep a fixed order whatever order the bundle holds them in;
        // keys b and a print a, then b.
        for (key in bundle.keySet().sorted()) {
            @Suppress("DEPRECATION")
            val value = bundle.get(key)
            if (value is Bundle) {
                lines.append(indent).append(key).append(":\n")
                // Each nesting level adds two spaces, so a bundle inside a bundle prints its
                // entries four spaces in.
                describe(value, "$indent  ", lines)
            } else {
                lines.append(indent).append(key).append(": ").append(value).append('\n')
            }
        }
    }
}

/*
 * Shows a list of arbitrary objects in an AlertDialog, turning each into text by reflection, with
 * an optional filter box above the list. show reads items, searchEnabled and cancelable when it
 * builds the dialog, so setters take effect only on the next show. A tap maps the visible text
 * back to its item through the unfiltered labels, dismisses the dialog, then calls the listener.
 */
package widgets

import android.app.Activity
import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView

/**
 * A list picker dialog: a title, a list of items (shown by their text), an optional search box
 * and a close button; picking an item closes it and tells the listener the item, its position and
 * its text.
 */
class ListPickerDialog(private val activity: Activity, private val title: String, private val closeLabel: String) {
    /**
     * A copy of the last list given, so later changes to the caller's list do not shift the
     * positions reported.
     */
    private var items: List<*> = emptyList<Any>()
    private var cancelable = true
    private var searchEnabled = true
    private var listener: ((Any, Int, String) -> Unit)? = null
    /**
     * The dialog last shown, kept so a row tap can dismiss it.
     */
    private var dialog: AlertDialog? = null

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setSearchEnabled(searchEnabled: Boolean) {
        this.searchEnabled = searchEnabled
    }

    fun setOnItemSelectedListener(listener: (Any, Int, String) -> Unit) {
        this.listener = listener
    }

    fun setItems(items: List<*>) {
        this.items = ArrayList(items)
    }

    fun updateList(items: ArrayList<*>) = setItems(items)

    /**
     * Opens the picker over the activity
     */
    fun show() {
        // Labels are built once per show, in item order; the adapter gets its own copy because
        // filtering changes the adapter's entries.
        val labels = items.map { label(it) }
        val adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, ArrayList(labels))
        val list = ListView(activity).apply { this.adapter = adapter }
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        if (searchEnabled) {
            val search = EditText(activity)
            search.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Runs ArrayAdapter's built-in filter on the typed text.
                override fun afterTextChanged(s: Editable?) = adapter.filter.filter(s)
            })
            content.addView(search)
        }
        content.addView(list)
        // Filtered positions differ from item positions, so the tapped text is looked up in
        // labels: items A, B, C filtered to C give position 0, text C, index 2. Two items with the
        // same text both resolve to the first.
        list.setOnItemClickListener { _, _, position, _ ->
            val text = adapter.getItem(position)!!
            val index = labels.indexOf(text)
            dialog?.dismiss()
            listener?.invoke(items[index]!!, index, text)
        }
        // The close button has no listener of its own; it only dismisses.
        dialog = AlertDialog.Builder(activity).setTitle(title).setView(content).setCancelable(cancelable)
            .setNegativeButton(closeLabel, null).show()
    }

    /**
     * An item's text: its local name, display name or description, whichever it has first
     */
    private fun label(item: Any?): String {
        // Tries each no-argument getter in this order and the first non-null result wins; an item
        // with none falls back to toString, which is "null" for a null item.
        for (getter in listOf("getLocalName", "get_local_name", "getDisplayName", "getDescription")) {
            // Class.methods lists only public methods, so a non-public getter is not found.
            val value = item?.javaClass?.methods?.firstOrNull { it.name == getter && it.parameterCount == 0 }?.invoke(item)
            if (value != null) return value.toString()
        }
        return item.toString()
    }
}

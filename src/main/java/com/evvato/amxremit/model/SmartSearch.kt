/*
 * Each field is scored on its own and the scores are added together. So an item whose name and
 * bank both start with the query outranks one whose name alone equals it, since 2 + 2 beats 3.
 * Fields are picked by the given keys from the map that fields builds. Missing keys and null
 * values are dropped, and other values are matched through toString.
 */
package com.evvato.amxremit.model

import java.util.Locale

/**
 * Searches items over some of their text fields, ignoring case: every word of the query must be
 * found in one of the fields. A field equal to the query scores highest, then one starting with it,
 * then one holding it; the best matches come first. A blank query matches every item.
 */
object SmartSearch {
    fun <T> search(items: List<T>, query: String, keys: List<String>, fields: (T) -> Map<*, *>): List<ScoredResult<T>> {
        val text = query.trim().lowercase(Locale.ROOT)
        val words = text.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val results = ArrayList<ScoredResult<T>>()
        for (item in items) {
            val values = fields(item).let { map -> keys.mapNotNull { map[it]?.toString()?.lowercase(Locale.ROOT) } }
            if (!words.all { word -> values.any { it.contains(word) } }) continue
            var score = 0
            for (value in values) {
                score += when {
                    text.isEmpty() -> 0
                    value == text -> 3
                    value.startsWith(text) -> 2
                    value.contains(text) -> 1
                    else -> 0
                }
            }
            results.add(ScoredResult(item, score))
        }
        // The sort is stable, so items with equal scores keep their input order; this includes
        // every item for a blank query.
        results.sortByDescending { it.score }
        return results
    }
}

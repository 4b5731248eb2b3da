/*
 * Wraps Kotlin's toList in a @JvmStatic method so Java code can call ListConverter.toList(array).
 */
package helpers

/**
 * An array as a list (Kotlin's own `toList`, for callers that use it as a static helper).
 */
object ListConverter {
    @JvmStatic
    fun <T> toList(array: Array<T>): List<T> = array.toList()
}

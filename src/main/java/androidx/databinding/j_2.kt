package androidx.databinding

/**
 * The name some of the app's code gives data binding's [ObservableField].
 */
typealias j_2 = ObservableField<Any?>

package unnamed

/**
 * Data class, so equality covers every field, callback included; removeListener needs an equal
 * instance.
 */
data class ApplicationListener(
    val debugName: String,
    val path: String?, // fullPathAndQuery to match against or null to match all
    val removeAfterCallback: Boolean = false,
    val callback: (
        fullPathAndQueryParsed: String,
        originalFullPathAndQuery: String?
    ) -> Boolean
) {
    fun onAppCallback(
        path: String,
        parameters: String?
    ) = callback(path, parameters)
}

/*
 * Keeps one process-wide list of ApplicationListener entries and dispatches incoming app
 * callbacks, made of a path and optional parameters, to them. A listener whose path is null
 * receives every callback; otherwise its path must equal the incoming path exactly. Listeners
 * flagged for removal are dropped after their first matching dispatch.
 */
package unnamed

import com.welvavex.kmp.util.info

object MyApplicationDelegate {

    fun addListener(listener: ApplicationListener) {
        info("MyApplicationDelegate.addListener: ${listener.debugName}. Listeners before adding: ${listeners.size}")
        listeners.add(listener)
    }

    fun removeListener(listener: ApplicationListener) {
        info("MyApplicationDelegate.removeListener: ${listener.debugName}")
        listeners.remove(listener)
    }

    private val listeners = mutableListOf<ApplicationListener>()

    fun applicationCallback(
        path: String,
        parameters: String?
    ) {
        info("Application callback: $path $parameters listeners: ${listeners.size}")
        // Iterate over a snapshot so listeners can be removed while dispatching
        listeners.toList().forEach { listener ->
            if (listener.path == null || listener.path == path) {
                info("MyApplicationDelegate callback executing: ${listener.debugName} $path $parameters")
                listener.onAppCallback(
                    path,
                    parameters
                )
                // The Boolean returned by the callback is ignored. Removal uses data-class
                // equality, so the first stored listener equal to this one is removed.
                if (listener.removeAfterCallback) {
                    info("MyApplicationDelegate callback removing: ${listener.debugName} $path $parameters")
                    listeners.remove(listener)
                }
            }
        }
    }
}

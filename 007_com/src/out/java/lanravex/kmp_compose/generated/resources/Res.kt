/*
 * Res gives access to this module's bundled resources. readBytes and getUri add the module's
 * resource folder in front of a relative path and pass the result to the Compose resources
 * library.
 */
package lanravex.kmp_compose.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {

    /**
     * `path` is appended as given, so "files/a.bin" resolves under
     * composeResources/lanravex.kmp_compose.generated.resources/.
     */
    suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/lanravex.kmp_compose.generated.resources/$path")

    /**
     * Uses the same path prefix as readBytes, and callers must opt in to the experimental resource
     * API.
     */
    @ExperimentalResourceApi
    fun getUri(path: String): String = getResourceUri("composeResources/lanravex.kmp_compose.generated.resources/$path")

    /**
     * These nested holders, like the ones after it, declare no members.
     */
    object drawable {
    }

    object string {
    }

    object array {
    }

    object plurals {
    }

    object font {
    }
}

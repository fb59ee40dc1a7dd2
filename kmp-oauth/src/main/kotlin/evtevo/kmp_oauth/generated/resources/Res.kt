@file:OptIn(InternalResourceApi::class)

package evtevo.kmp_oauth.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * Callers pass paths relative to this module's folder; "a.txt" resolves to
 * "composeResources/evtevo.kmp_oauth.generated.resources/a.txt".
 */
public object Res {
    /**
     * Reads the bytes of a resource file, given by its path relative to this module's resources.
     */
    public suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/evtevo.kmp_oauth.generated.resources/" + path)

    /**
     * Returns the URI of a resource file, given by its path relative to this module's resources.
     */
    public fun getUri(path: String): String =
        getResourceUri("composeResources/evtevo.kmp_oauth.generated.resources/" + path)

    /**
     * These holders are empty, matching the empty collectors.
     */
    public object drawable

    public object string

    public object array

    public object plurals

    public object font
}

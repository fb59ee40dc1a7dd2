/*
 * Resolves resource files under one fixed composeResources folder, returning their bytes or a URI;
 * the nested category objects declare no members.
 */
package cyreria.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
object Res {
    /**
     * The path is appended directly after the prefix's trailing slash, so "a.png" reads
     * composeResources/cyreria.composeapp.generated.resources/a.png.
     */
    @OptIn(InternalResourceApi::class)
    suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/cyreria.composeapp.generated.resources/" + path)

    @OptIn(InternalResourceApi::class)
    fun getUri(path: String): String =
        getResourceUri("composeResources/cyreria.composeapp.generated.resources/" + path)

    object drawable

    object string

    object array

    object plurals

    object font
}

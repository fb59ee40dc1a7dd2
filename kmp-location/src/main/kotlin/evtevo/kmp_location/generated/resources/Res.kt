/*
 * Resolves resource paths under one fixed composeResources prefix, either to bytes read in a
 * suspend call or to a URI, and declares empty nested objects named per resource kind.
 */
package evtevo.kmp_location.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  /**
   * The path is appended to the prefix unchanged, so "a.png" resolves directly under that folder.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/evtevo.kmp_location.generated.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/evtevo.kmp_location.generated.resources/" + path)

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}

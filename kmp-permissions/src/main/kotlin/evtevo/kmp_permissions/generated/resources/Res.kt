package evtevo.kmp_permissions.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  /**
   * The path is appended unchanged after a trailing slash, so a leading slash would produce a
   * double slash.
   */
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/evtevo.kmp_permissions.generated.resources/" + path)

  /**
   * @return A URI for the resource at the given path.
   * For retrieving resources use instead [readBytes] method with the desired path
   */
  public fun getUri(path: String): String =
    getResourceUri("composeResources/evtevo.kmp_permissions.generated.resources/" + path)

  /**
   * These holders are empty, declaring no resources.
   */
  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}

/*
 * Res is the resource root, with empty nested objects per resource kind. Its two functions resolve
 * paths under one fixed composeResources folder. The OptIn is needed because both library calls
 * are marked InternalResourceApi.
 */
@file:OptIn(InternalResourceApi::class)

package welrevel.kmp_compose.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  /**
   * The path is appended unchanged, so "drawable/a.png" reads from
   * "composeResources/welrevel.kmp_compose.generated.resources/drawable/a.png".
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/welrevel.kmp_compose.generated.resources/$path")

  /**
   * This uses the same prefix as readBytes, so both functions resolve a path to the same resource.
   */
  public fun getUri(path: String): String =
      getResourceUri("composeResources/welrevel.kmp_compose.generated.resources/$path")
}

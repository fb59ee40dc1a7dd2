/*
 * Resolves resource paths under one fixed `composeResources` prefix, either reading the file's
 * bytes or returning its URI. It also declares empty nested objects, one per resource kind.
 */
package garveto.kmp_compose.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
public object Res {
  /**
   * Suspends while the library reads the file. The path is appended unchanged, so a leading slash
   * would produce a double slash after the prefix.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/garveto.kmp_compose.generated.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/garveto.kmp_compose.generated.resources/" + path)

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}

/*
 * Root namespace for the resource accessors. The nested objects only anchor extension properties,
 * while readBytes and getUri put this package's composeResources directory in front of a relative
 * path before delegating.
 */
package com.almefen.flow.ui.foundation.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/com.almefen.flow.ui.foundation.resources/" + path)

  public fun getUri(path: String): String =
    getResourceUri("composeResources/com.almefen.flow.ui.foundation.resources/" + path)
}

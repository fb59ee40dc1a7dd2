/*
 * Supplies ActivityLinkApi instances through Ktorfit's ClassProvider interface, building the same
 * implementation as the createActivityLinkApi extension.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("FunctionName", "ClassName")
internal class _ActivityLinkApiProvider : ClassProvider<ActivityLinkApi> {
  /**
   * Each call builds a new implementation bound to the given Ktorfit's settings.
   */
  override fun create(_ktorfit: Ktorfit): ActivityLinkApi =
      _ActivityLinkApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

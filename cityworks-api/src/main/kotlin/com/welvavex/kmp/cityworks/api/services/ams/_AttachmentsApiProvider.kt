/*
 * Exposes AttachmentsApi creation through Ktorfit's ClassProvider interface. The wiring matches
 * the createAttachmentsApi extension: base URL, HTTP client and converter helper all come from the
 * Ktorfit passed in.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantVisibilityModifier", "UnusedImport",
    "REDUNDANT_PROJECTION", "RemoveRedundantBackticks")
public class _AttachmentsApiProvider: ClassProvider<AttachmentsApi> {
  /**
   * Each call builds a new implementation and a new converter helper, and nothing is cached
   * between calls.
   */
  public override fun create(_ktorfit: Ktorfit): AttachmentsApi = _AttachmentsApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient,
      _helper = KtorfitConverterHelper(_ktorfit)) as AttachmentsApi
}

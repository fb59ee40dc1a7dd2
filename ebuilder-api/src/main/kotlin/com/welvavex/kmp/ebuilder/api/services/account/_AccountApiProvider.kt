/*
 * Exposes AccountApi construction through Ktorfit's ClassProvider interface, building the same
 * implementation as the extension factory.
 */
package com.welvavex.kmp.ebuilder.api.services.account

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _AccountApiProvider : ClassProvider<AccountApi> {
  /**
   * Each call builds a new implementation and converter helper.
   */
  override fun create(_ktorfit: Ktorfit): AccountApi = _AccountApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

/*
 * Lets Ktorfit obtain a VersionApi through its ClassProvider hook by building _VersionApiImpl from
 * a Ktorfit instance.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Creates the Ktorfit implementation of [VersionApi].
 */
internal class _VersionApiProvider : ClassProvider<VersionApi> {
  /**
   * A new implementation and converter helper are created on each call, using this instance's base
   * URL and HttpClient.
   */
  override fun create(_ktorfit: Ktorfit): VersionApi = _VersionApiImpl(
      _ktorfit.baseUrl,
      _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit)
  )
}

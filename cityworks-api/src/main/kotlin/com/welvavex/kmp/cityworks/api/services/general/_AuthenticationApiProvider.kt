/*
 * Supplies Ktorfit with an AuthenticationApi. Each create call builds a new _AuthenticationApiImpl
 * from the given instance's base URL and HTTP client, plus a fresh converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _AuthenticationApiProvider : ClassProvider<AuthenticationApi> {
  public override fun create(_ktorfit: Ktorfit): AuthenticationApi =
      _AuthenticationApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit))
}

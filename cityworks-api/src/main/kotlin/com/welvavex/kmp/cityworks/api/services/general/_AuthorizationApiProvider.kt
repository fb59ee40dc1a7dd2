/*
 * Provider that Ktorfit calls to obtain an AuthorizationApi. Each create call makes a new
 * _AuthorizationApiImpl and converter helper from the passed instance.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _AuthorizationApiProvider : ClassProvider<AuthorizationApi> {
  public override fun create(_ktorfit: Ktorfit): AuthorizationApi =
      _AuthorizationApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit))
}

/*
 * Supplies the authentication API through Ktorfit's class-provider hook, so a Ktorfit instance can
 * build the implementation from its own settings.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _UnAuthorizedAuthenticationApiProvider : ClassProvider<UnAuthorizedAuthenticationApi>
        {
  /**
   * Each call builds a new implementation and a new converter helper; nothing is cached.
   */
  public override fun create(_ktorfit: Ktorfit): UnAuthorizedAuthenticationApi =
      _UnAuthorizedAuthenticationApiImpl(_baseUrl = _ktorfit.baseUrl, _httpClient =
      _ktorfit.httpClient, _helper = KtorfitConverterHelper(_ktorfit))
}

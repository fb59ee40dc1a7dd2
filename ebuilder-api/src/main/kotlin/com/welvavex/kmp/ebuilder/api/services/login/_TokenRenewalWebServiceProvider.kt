/*
 * Lets Ktorfit obtain a TokenRenewalWebService through its ClassProvider hook by building the
 * generated implementation from a configured Ktorfit instance.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Creates the Ktorfit implementation of [TokenRenewalWebService].
 */
internal class _TokenRenewalWebServiceProvider : ClassProvider<TokenRenewalWebService> {
  /**
   * Each call builds a new implementation, passing the Ktorfit base URL and HttpClient along with
   * a new converter helper bound to that instance.
   */
  override fun create(_ktorfit: Ktorfit): TokenRenewalWebService = _TokenRenewalWebServiceImpl(
      _ktorfit.baseUrl,
      _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit)
  )
}

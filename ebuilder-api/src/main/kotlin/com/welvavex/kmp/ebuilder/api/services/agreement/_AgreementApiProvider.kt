/*
 * Provider that creates the agreement client from a Ktorfit instance, wired the same way as the
 * extension function.
 */
package com.welvavex.kmp.ebuilder.api.services.agreement

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _AgreementApiProvider : ClassProvider<AgreementApi> {
  override fun create(_ktorfit: Ktorfit): AgreementApi {
    // Each created client gets its own helper bound to this Ktorfit.
    val _helper = KtorfitConverterHelper(_ktorfit)
    return _AgreementApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, _helper)
  }
}

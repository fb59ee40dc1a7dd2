/*
 * Lets Ktorfit create an SsoApi through ClassProvider, wiring the same base URL, client and helper
 * as createSsoApi.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _SsoApiProvider : ClassProvider<SsoApi> {
  public override fun create(_ktorfit: Ktorfit): SsoApi = _SsoApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

/*
 * Returns a TokenRenewalWebService bound to this Ktorfit instance's base URL and client, with a
 * new converter helper.
 */
@file:JvmName("_TokenRenewalWebServiceImplKt")

package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createTokenRenewalWebService(): TokenRenewalWebService {
  return _TokenRenewalWebServiceImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
}

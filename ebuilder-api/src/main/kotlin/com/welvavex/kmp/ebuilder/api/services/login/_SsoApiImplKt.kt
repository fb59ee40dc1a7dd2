/*
 * Builds an SsoApi wired to this Ktorfit instance's base URL, client and converter helper.
 */
@file:JvmName("_SsoApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createSsoApi(): SsoApi {
  return _SsoApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
}

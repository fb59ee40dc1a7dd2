/*
 * Builds a LoginApi from this Ktorfit by passing its base URL, its HTTP client and a converter
 * helper built on it to _LoginApiImpl.
 */
@file:JvmName("_LoginApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createLoginApi(): LoginApi {
  return _LoginApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
}

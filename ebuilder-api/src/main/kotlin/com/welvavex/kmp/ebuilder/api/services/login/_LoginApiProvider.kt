/*
 * Supplies a LoginApi through Ktorfit's ClassProvider hook, using the given instance's base URL,
 * HTTP client and a new converter helper.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Do not touch
 */
class _LoginApiProvider : ClassProvider<LoginApi> {
  override fun create(_ktorfit: Ktorfit): LoginApi {
    return _LoginApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
  }
}

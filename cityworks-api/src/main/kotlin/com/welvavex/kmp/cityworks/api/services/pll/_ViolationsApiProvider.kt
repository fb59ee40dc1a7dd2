/*
 * Supplies ViolationsApi instances to Ktorfit through its ClassProvider hook, building a new one
 * from the given instance's base URL and client on every call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _ViolationsApiProvider : ClassProvider<ViolationsApi> {
  override fun create(_ktorfit: Ktorfit): ViolationsApi = _ViolationsApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

/*
 * Supplies CustomerCallApi through Ktorfit's ClassProvider hook, building each instance from the
 * given Ktorfit's base URL and client plus a new converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _CustomerCallApiProvider : ClassProvider<CustomerCallApi> {
  public override fun create(_ktorfit: Ktorfit): CustomerCallApi =
      _CustomerCallApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

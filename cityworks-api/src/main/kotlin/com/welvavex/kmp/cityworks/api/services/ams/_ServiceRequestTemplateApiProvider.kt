/*
 * Lets Ktorfit build ServiceRequestTemplateApi on demand: create wires the given instance's base
 * URL, HTTP client and a new converter helper into the implementation, the same way
 * createServiceRequestTemplateApi does.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _ServiceRequestTemplateApiProvider :
    ClassProvider<ServiceRequestTemplateApi> {
  override fun create(_ktorfit: Ktorfit): ServiceRequestTemplateApi = _ServiceRequestTemplateApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit))
}

/*
 * Lets Ktorfit obtain UploadApi instances through ClassProvider, building each one the way
 * createUploadApi does: the given instance's base URL and client, plus a new helper.
 */
package com.welvavex.kmp.ebuilder.api.services.upload

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

class _UploadApiProvider : ClassProvider<UploadApi> {
  override fun create(_ktorfit: Ktorfit): UploadApi = _UploadApiImpl(_baseUrl = _ktorfit.baseUrl, _httpClient
      = _ktorfit.httpClient, _helper =
      KtorfitConverterHelper(_ktorfit))
}

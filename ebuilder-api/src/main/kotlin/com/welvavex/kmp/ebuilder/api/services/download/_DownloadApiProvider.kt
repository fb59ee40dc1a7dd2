/*
 * Supplies a DownloadApi through Ktorfit's ClassProvider hook, built from the given instance's
 * base URL, HTTP client and a new converter helper.
 */
package com.welvavex.kmp.ebuilder.api.services.download

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Do not touch
 */
class _DownloadApiProvider : ClassProvider<DownloadApi> {
  override fun create(_ktorfit: Ktorfit): DownloadApi {
    return _DownloadApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
  }
}

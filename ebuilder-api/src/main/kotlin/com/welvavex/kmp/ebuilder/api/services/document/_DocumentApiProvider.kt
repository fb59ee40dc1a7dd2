/*
 * Supplies a DocumentApi through Ktorfit's ClassProvider hook, building the implementation from
 * the given instance's base URL, HTTP client and a new converter helper.
 */
package com.welvavex.kmp.ebuilder.api.services.document

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Do not touch
 */
class _DocumentApiProvider : ClassProvider<DocumentApi> {
  override fun create(_ktorfit: Ktorfit): DocumentApi {
    return _DocumentApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
  }
}

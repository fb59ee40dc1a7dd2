/*
 * Lets Ktorfit obtain a ProjectApi through its ClassProvider hook by building _ProjectApiImpl from
 * a Ktorfit instance.
 */
package com.welvavex.kmp.ebuilder.api.services.project

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Creates the Ktorfit implementation of [ProjectApi].
 */
internal class _ProjectApiProvider : ClassProvider<ProjectApi> {
  /**
   * A new implementation and converter helper are created on each call, using this instance's base
   * URL and HttpClient.
   */
  override fun create(_ktorfit: Ktorfit): ProjectApi = _ProjectApiImpl(
      _ktorfit.baseUrl,
      _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit)
  )
}

/*
 * Exposes CategoryCustomFieldsTemplateApi creation through Ktorfit's ClassProvider interface, with
 * the same wiring as the matching create extension.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantVisibilityModifier", "UnusedImport",
    "REDUNDANT_PROJECTION", "RemoveRedundantBackticks")
public class _CategoryCustomFieldsTemplateApiProvider:
    ClassProvider<CategoryCustomFieldsTemplateApi> {
  /**
   * Each call returns a new implementation bound to the given Ktorfit's base URL and client.
   * Earlier instances are not reused.
   */
  public override
      fun create(_ktorfit: Ktorfit): CategoryCustomFieldsTemplateApi =
      _CategoryCustomFieldsTemplateApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
      _helper = KtorfitConverterHelper(_ktorfit)) as CategoryCustomFieldsTemplateApi
}

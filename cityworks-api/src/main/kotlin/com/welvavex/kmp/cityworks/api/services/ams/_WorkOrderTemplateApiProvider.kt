/*
 * Supplies Ktorfit with a factory that builds the WorkOrderTemplateApi implementation from a
 * configured Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _WorkOrderTemplateApiProvider : ClassProvider<WorkOrderTemplateApi> {
  /**
   * Passes the instance's base URL, HTTP client and converter helper into the implementation.
   */
  public override fun create(_ktorfit: Ktorfit): WorkOrderTemplateApi =
      _WorkOrderTemplateApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

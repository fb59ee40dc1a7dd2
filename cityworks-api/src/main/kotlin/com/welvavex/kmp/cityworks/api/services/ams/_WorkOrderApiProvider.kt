/*
 * Supplies WorkOrderApi implementations through Ktorfit's ClassProvider contract.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _WorkOrderApiProvider: ClassProvider<WorkOrderApi> {
  /**
   * Builds a new implementation on every call and shares no state between the instances.
   */
  public override fun create(_ktorfit: Ktorfit): WorkOrderApi =
          _WorkOrderApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

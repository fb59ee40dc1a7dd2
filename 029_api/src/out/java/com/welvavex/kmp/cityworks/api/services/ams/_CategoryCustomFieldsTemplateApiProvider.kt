/*
 * Supplies Ktorfit's ClassProvider hook for CategoryCustomFieldsTemplateApi. Each create call
 * builds a new _CategoryCustomFieldsTemplateApiImpl on the given Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _CategoryCustomFieldsTemplateApiProvider : ClassProvider<CategoryCustomFieldsTemplateApi>
    {
  override fun create(_ktorfit: Ktorfit): CategoryCustomFieldsTemplateApi =
      _CategoryCustomFieldsTemplateApiImpl(_ktorfit)
}

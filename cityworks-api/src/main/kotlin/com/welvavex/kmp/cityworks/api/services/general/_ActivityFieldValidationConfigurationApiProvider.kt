/*
 * Lets Ktorfit obtain ActivityFieldValidationConfigurationApi through the ClassProvider interface.
 * create wires the same three arguments as createActivityFieldValidationConfigurationApi, so both
 * routes give equivalent instances, each with its own converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress(
    "UNCHECKED_CAST",
    "USELESS_CAST",
    "UNUSED_ANONYMOUS_PARAMETER",
    "UNUSED_PARAMETER",
    "UNUSED_VARIABLE",
    "RemoveRedundantQualifierName",
)
public class _ActivityFieldValidationConfigurationApiProvider : ClassProvider<ActivityFieldValidationConfigurationApi> {
  public override fun create(_ktorfit: Ktorfit): ActivityFieldValidationConfigurationApi =
      _ActivityFieldValidationConfigurationApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit))
}

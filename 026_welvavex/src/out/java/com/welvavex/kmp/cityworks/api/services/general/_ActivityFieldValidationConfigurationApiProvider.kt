/*
 * Lets Ktorfit create this API through its ClassProvider interface, passing in the Ktorfit
 * instance to use.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

@Suppress(
  "ktlint:standard:annotation",
  "ktlint:standard:class-signature",
)
public class _ActivityFieldValidationConfigurationApiProvider : ClassProvider<ActivityFieldValidationConfigurationApi> {
  /**
   * Each call returns a new implementation instance.
   */
  override fun create(_ktorfit: Ktorfit): ActivityFieldValidationConfigurationApi =
      _ActivityFieldValidationConfigurationApiImpl(_ktorfit)
}

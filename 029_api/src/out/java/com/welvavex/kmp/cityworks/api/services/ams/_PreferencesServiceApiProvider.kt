/*
 * Supplies a ClassProvider whose create method builds the preferences service from a given Ktorfit
 * instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

class _PreferencesServiceApiProvider : ClassProvider<PreferencesServiceApi> {
  override fun create(_ktorfit: Ktorfit): PreferencesServiceApi = _PreferencesServiceApiImpl(
      _ktorfit)
}

/*
 * Lets Ktorfit's ClassProvider mechanism create a CaseObjectApi by building _CaseObjectApiImpl
 * with the Ktorfit instance it is given.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _CaseObjectApiProvider : ClassProvider<CaseObjectApi> {
  override fun create(_ktorfit: Ktorfit): CaseObjectApi = _CaseObjectApiImpl(_ktorfit)
}

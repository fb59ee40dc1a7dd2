/*
 * ClassProvider hook for Ktorfit, where each create call builds a new _BusCaseMapLogicApiImpl
 * bound to the given Ktorfit.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _BusCaseMapLogicApiProvider : ClassProvider<BusCaseMapLogicApi> {
    override fun create(_ktorfit: Ktorfit): BusCaseMapLogicApi = _BusCaseMapLogicApiImpl(_ktorfit)
}

/*
 * Provider whose create method returns a new BusinessCaseLabelApi implementation wired to the
 * given Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _BusinessCaseLabelApiProvider : ClassProvider<BusinessCaseLabelApi> {
    override fun create(_ktorfit: Ktorfit): BusinessCaseLabelApi = _BusinessCaseLabelApiImpl(_ktorfit)
}

/*
 * Extension that builds a BusinessCaseLabelApi bound to the receiving Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createBusinessCaseLabelApi(): BusinessCaseLabelApi =
    _BusinessCaseLabelApiImpl(
        _ktorfit = this,
    )

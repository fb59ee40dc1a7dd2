/*
 * Extension that returns a CaseObjectApi backed by this Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createCaseObjectApi(): CaseObjectApi =
    _CaseObjectApiImpl(this)

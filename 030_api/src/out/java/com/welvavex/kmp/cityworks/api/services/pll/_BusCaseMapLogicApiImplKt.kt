@file:JvmName("_BusCaseMapLogicApiImplKt")

package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit

/**
 * Factory function to create [BusCaseMapLogicApi].
 */
public fun Ktorfit.createBusCaseMapLogicApi(): BusCaseMapLogicApi = _BusCaseMapLogicApiImpl(this)

package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit

/**
 * @suppress
 */
public fun Ktorfit.createUnAuthorizedAuthenticationApi(): UnAuthorizedAuthenticationApi = _UnAuthorizedAuthenticationApiImpl(this)

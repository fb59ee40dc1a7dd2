/*
 * Extension that lets a Ktorfit instance create an AuthenticationApi implementation bound to
 * itself.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createAuthenticationApi(): AuthenticationApi = _AuthenticationApiImpl(this)

/*
 * Gives Ktorfit a factory whose create call builds a new _UnAuthorizedAuthenticationApiImpl bound
 * to the Ktorfit instance it is given.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

/**
 * @suppress
 */
public class _UnAuthorizedAuthenticationApiProvider :
    ClassProvider<UnAuthorizedAuthenticationApi> {
    override fun create(_ktorfit: Ktorfit): UnAuthorizedAuthenticationApi =
        _UnAuthorizedAuthenticationApiImpl(_ktorfit)
}

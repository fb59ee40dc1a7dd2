/*
 * Provider that builds an AuthenticationApi from a given Ktorfit through the same constructor the
 * createAuthenticationApi extension calls.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

/**
 * ClassProvider for AuthenticationApi.
 */
public class _AuthenticationApiProvider : ClassProvider<AuthenticationApi> {
    override fun create(_ktorfit: Ktorfit): AuthenticationApi = _AuthenticationApiImpl(_ktorfit)
}

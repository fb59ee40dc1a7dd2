/*
 * Lets callers obtain a VersionApi straight from a Ktorfit instance.
 */
@file:JvmName("_VersionApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createVersionApi(): VersionApi = _VersionApiImpl(this)

/*
 * Provider that builds the ActivityLinkApi implementation from a given Ktorfit, the same way the
 * createActivityLinkApi extension does.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

/**
 * ClassProvider for ActivityLinkApi.
 */
public class _ActivityLinkApiProvider : ClassProvider<ActivityLinkApi> {
    override fun create(_ktorfit: Ktorfit): ActivityLinkApi = _ActivityLinkApiImpl(_ktorfit)
}

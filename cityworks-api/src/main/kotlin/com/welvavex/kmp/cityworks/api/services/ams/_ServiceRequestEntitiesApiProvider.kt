/*
 * Supplies ServiceRequestEntitiesApi through Ktorfit's ClassProvider interface, wired the same way
 * as the createServiceRequestEntitiesApi extension.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _ServiceRequestEntitiesApiProvider : ClassProvider<ServiceRequestEntitiesApi> {
    /**
     * Each call returns a new implementation with its own converter helper.
     */
    public override fun create(_ktorfit: Ktorfit): ServiceRequestEntitiesApi {
        return _ServiceRequestEntitiesApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
            KtorfitConverterHelper(_ktorfit))
    }
}

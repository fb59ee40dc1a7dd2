/*
 * Supplies EmployeeApi instances to Ktorfit through ClassProvider. Each create call builds a fresh
 * _EmployeeApiImpl with its own helper, sharing Ktorfit's base URL and HttpClient.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _EmployeeApiProvider : ClassProvider<EmployeeApi> {
    public override fun create(_ktorfit: Ktorfit): EmployeeApi = _EmployeeApiImpl(_ktorfit.baseUrl,
        _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}

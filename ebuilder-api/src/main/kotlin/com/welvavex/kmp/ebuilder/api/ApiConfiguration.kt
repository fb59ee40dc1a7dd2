/*
 * Carries a single setting for API configuration: the base URL.
 */
package com.welvavex.kmp.ebuilder.api

data class ApiConfiguration(
    val baseUrl: String = "",
)

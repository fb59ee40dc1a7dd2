/*
 * Holds the base URL that GIS service calls resolve against.
 */
package com.welvavex.kmp.ebuilder.gis.api

data class ApiConfiguration(val baseUrl: String = "")

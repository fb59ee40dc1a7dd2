/*
 * A latitude and longitude pair, compared by value in the tests.
 */
package com.welvavex.kmp.location

data class LatLng(val latitude: Double, val longitude: Double)

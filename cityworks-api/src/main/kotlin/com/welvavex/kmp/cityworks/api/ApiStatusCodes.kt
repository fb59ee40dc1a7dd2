/*
 * Integer codes for a response's status field, where OK is zero.
 */
package com.welvavex.kmp.cityworks.api

class ApiStatusCodes {
    companion object {
        const val CONNECTION_ERROR = -1
        const val OK = 0
        const val ERROR = 1
        const val UNAUTHORIZED = 2
        const val INVALID_CREDENTIALS = 3
    }
}

/*
 * Declares one suspending call that yields a token string or null.
 */
package com.welvavex.kmp.core.credentials

interface TokenHelperInterface {
    suspend fun getMaintainToken(): String?
}

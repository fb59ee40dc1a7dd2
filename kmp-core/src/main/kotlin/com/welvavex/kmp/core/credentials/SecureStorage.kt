/*
 * Abstracts a string key-value secret store whose set accepts null.
 */
package com.welvavex.kmp.core.credentials

interface SecureStorage {
    fun get(key: String): String?
    fun set(key: String, value: String?)
    fun remove(key: String)
}

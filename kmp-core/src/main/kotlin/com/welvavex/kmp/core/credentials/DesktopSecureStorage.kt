package com.welvavex.kmp.core.credentials

import com.microsoft.credentialstorage.SecretStore
import com.microsoft.credentialstorage.StorageProvider
import com.microsoft.credentialstorage.model.StoredCredential
import com.welvavex.kmp.util.warn
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import unnamed.isWindows

class DesktopSecureStorage : SecureStorage {
    private var credentialsStorage: SecretStore<StoredCredential> =
        StorageProvider.getCredentialStorage(true, StorageProvider.SecureOption.REQUIRED)
    /**
     * Null and empty values are both stored as this placeholder, so get returns null for either. A
     * caller storing exactly this text also reads back null.
     */
    private val NULL_VALUE_PLACEHOLDER = "Let's store this string instead when we are storing null"
    private val BASE64_PREFIX = "BASE_64_ENCODED_PREFIX:"

    /**
     * Get the stored value for a key by key
     */
    override fun get(key: String): String? {
        return credentialsStorage.get(key)?.password?.let { encodedValue ->
            return decode(encodedValue.concatToString()).takeUnless {
                // We have to treat this as null since a secure store can't actually support null values
                // There's no way of storing or detecting the difference between null and empty string
                it == NULL_VALUE_PLACEHOLDER
            }
        }
    }

    /**
     * Stores a string value for a given key
     */
    @OptIn(ExperimentalEncodingApi::class)
    override fun set(
        key: String,
        value: String?,
    ) {
        // Remove any existing entry before adding the new one
        if (credentialsStorage.get(key) != null) {
            // The old entry is deleted before add, so if add then fails the key is left with no
            // value.
            credentialsStorage.delete(key)
        }

        // Secure stores can't support saving null values -- mark it with our placeholder instead
        val valueToStore = if (value.isNullOrEmpty()) NULL_VALUE_PLACEHOLDER else value
        val encoded = encode(valueToStore)

        val wasSuccessful =
            credentialsStorage.add(
                key,
                StoredCredential(key, encoded.toCharArray()),
            )
        // Long values may fail to store in the Windows Credential Manager
        if (!wasSuccessful) {
            // Only the value's length is logged, never the key or the value.
            warn(
                "DesktopSecureStore.set failed to store value for key. Value length ${value?.length}. " +
                    "Long values (> 1100 characters?) may not save in Windows Credential Manager. " +
                    "Upper limit is not documented, but we have seen 1,500 character strings fail.",
            )
        }
    }

    @OptIn(ExperimentalEncodingApi::class)
    private fun encode(value: String): String {
        // Outside Windows the value gets a prefix and Base64, e.g. "ab" becomes
        // "BASE_64_ENCODED_PREFIX:YWI=". On Windows it is stored as is.
        if (isWindows()) {
            return value
        } else {
            return BASE64_PREFIX + Base64.encode(value.encodeToByteArray())
        }
    }

    @OptIn(ExperimentalEncodingApi::class)
    private fun decode(encoded: String): String {
        // Only a leading prefix triggers decoding, so values stored either way read back
        // correctly.
        if (encoded.indexOf(BASE64_PREFIX) == 0) {
            return Base64
                .decode(encoded.substring(BASE64_PREFIX.length))
                .decodeToString()
        } else {
            return encoded
        }
    }

    /**
     * Completely removes the stored value for a given key
     */
    override fun remove(key: String) {
        credentialsStorage.delete(key)
    }
}

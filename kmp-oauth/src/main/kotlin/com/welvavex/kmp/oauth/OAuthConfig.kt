/*
 * Collects shared OAuth values: the redirect URIs, result strings, storage keys and TID base
 * hosts. It also defines two preset configurations that differ only in the key their tokens are
 * stored under.
 */
package com.welvavex.kmp.oauth

/**
 * Redirect URIs to which the OAuth responses are sent. They have to be configured
 * for the client.
 */
const val DESKTOP_REDIRECT_URI = "http://localhost:61106/fieldapp"
const val LOGIN_CANCELLED = "cancelled"
const val ACCESS_DENIED = "access_denied"
const val LOGIN_ERROR = "error"
const val MOBILE_REDIRECT_URI = "fieldapp://auth"
const val OAUTH_SERVER_TIME_OFFSET = 30
const val THIRD_PARTY_EXCHANGE_SUCCESS = "THIRD_PARTY_EXCHANGE_SUCCESS"
const val INTEGRATION_AUTH_SUCCESS = "integration_exchange_request_successful"
const val OAUTH_STORAGE_KEY = "OAuth-Key"
const val MAP_OAUTH_STORAGE_KEY = "Map-OAuth-Key"
const val TID_OAUTH_STORAGE_KEY = "TID-OAuth-Key"

/**
 * Groups the two result strings counted as cancellation and leaves LOGIN_ERROR out.
 */
val CANCELLATION_REASONS = setOf(LOGIN_CANCELLED, ACCESS_DENIED)

val TID_BASE_URLS = listOf("id.vendorcloud.example", "id.vendor.example")

val TID_STAGE_BASE_URL = "https://stage.id.vendorcloud.example"

val AUTHENTICATION_STARTED = "AUTHENTICATION_STARTED"

val AUTHENTICATION_FINISHED = "AUTHENTICATION_FINISHED"

/**
 * Each preset gets its own storage key, so login and map tokens are kept under separate entries.
 */
val loginAuthConfig = GenericAuthConfig().apply {
    tokenStoreKey = OAUTH_STORAGE_KEY
}

val mapAuthConfig = MapAuthConfig().apply {
    tokenStoreKey = MAP_OAUTH_STORAGE_KEY
}

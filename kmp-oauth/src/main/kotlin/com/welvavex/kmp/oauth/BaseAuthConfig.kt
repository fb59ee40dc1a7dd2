/*
 * Holds mutable OAuth client settings, and the redirect URI is recomputed from the running
 * platform on every read.
 */
package com.welvavex.kmp.oauth

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

open class BaseAuthConfig {
  var tokenStoreKey: String = ""
  var clientId: String = ""
  var baseUrl: String = ""
    set(value) {
      // Adds a trailing slash only when it is missing, so "a.com" becomes "a.com/" and "a.com/"
      // stays as it is.
      field = if (value.endsWith("/")) value else value.plus("/")
    }
  val redirectUri: String
    get() = when (PLATFORM_NAME) {
      PlatformName.IOS,
      PlatformName.ANDROID,
        -> "trimbleunityfield://auth"

      else -> "http://localhost:61106/trimbleunityfield"
    }
  var tokenUrl: String? = null

  open fun reset() {
    clientId = ""
    baseUrl = ""
  }
}

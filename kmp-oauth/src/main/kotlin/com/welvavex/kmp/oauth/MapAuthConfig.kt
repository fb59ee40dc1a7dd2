/*
 * Gives the map auth base URL: its own for TID-type login configs, else the login config's.
 */
package com.welvavex.kmp.oauth

class MapAuthConfig : BaseAuthConfig() {
  fun getMapAuthBaseUrl(authConfig: GenericAuthConfig = loginAuthConfig): String =
    if (authConfig.authType == OAuthType.TID) {
      baseUrl
    } else {
      authConfig.baseUrl
    }
}

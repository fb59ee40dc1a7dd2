package com.welvavex.kmp.oauth

class GenericAuthConfig : BaseAuthConfig() {
  var authorizeUrl: String? = null
  var extraQueryParams: Map<String, String> = emptyMap()
  var integrationName: String? = null
  var clientConfigurationId: Long? = null
  var scope: String? = null

  val authType: OAuthType
    get() = when {
      // Order matters: a TID match wins even over "e-builder"; anything unmatched is ARCGIS.
      TID_BASE_URLS.any { baseUrl.contains(it) } -> OAuthType.TID
      baseUrl.contains("e-builder") -> OAuthType.CONSTRUCT
      else -> OAuthType.ARCGIS
    }

  override fun reset() {
    super.reset()
    integrationName = null
    // A provider's own endpoints go with it: the next sign-in (another organisation's, a web
    // map's) starts without them.
    authorizeUrl = null
    tokenUrl = null
  }
}

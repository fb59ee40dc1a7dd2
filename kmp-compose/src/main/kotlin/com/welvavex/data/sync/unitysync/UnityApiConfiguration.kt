package com.welvavex.data.sync.unitysync

import com.welvavex.unity.api.util.LoginPayload

/** The setting that names the platform server; it defaults to the stand-in on this machine. */
const val PLATFORM_URL_PROPERTY = "kmpcompose.platformUrl"

/** The default address of the platform server: the stand-in (stubs/unity-platform) on its default port. */
const val DEFAULT_PLATFORM_URL = "http://127.0.0.1:8090/"

/** Where the program reaches the platform server and the signed-in organisation's back end. */
object UnityApiConfiguration {
    /** The platform server: the setting [PLATFORM_URL_PROPERTY], else [DEFAULT_PLATFORM_URL]. */
    var baseURL: String = System.getProperty(PLATFORM_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_PLATFORM_URL

    /** The Cityworks server of the current organisation (with a trailing "/"), "" before one is known. */
    var cityworksBaseURL: String = ""

    /** The single sign-on provider the user chose; null for a sign-in with user name and password. */
    var selectedIdpId: Long? = null

    var loginPayload: LoginPayload? = null

    fun isSSOLogin(): Boolean = selectedIdpId != null
}

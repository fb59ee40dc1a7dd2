// Starts every stand-in server that kmp-compose talks to, in one process on 127.0.0.1: the platform
// server (UnityPlatformStub), the Cityworks server (stubs/cityworks), the e-Builder API and GIS
// service (stubs/ebuilder) and the identity service for single sign-on (stubs/oauth-server). Used
// by the README command (default ports) and by tests (free ports).
package com.welvavex.stubs.unity

import com.welvavex.stubs.cityworks.CityworksStub
import com.welvavex.stubs.ebuilder.EbuilderStub
import com.welvavex.stubs.oauth.OAuthServer

/** The running stand-ins and their addresses. [stop] ends them all. */
class StandIns private constructor(
    val platform: UnityPlatformStub,
    val cityworks: CityworksStub,
    val ebuilder: EbuilderStub,
    val identity: OAuthServer,
    val platformUrl: String,
    val cityworksUrl: String,
    val ebuilderUrl: String,
    val ebuilderGisUrl: String,
) : AutoCloseable {

    fun stop() {
        platform.stop()
        cityworks.stop()
        ebuilder.stop()
        identity.stop()
    }

    override fun close() = stop()

    companion object {
        const val PLATFORM_PORT = 8090
        const val CITYWORKS_PORT = 8091
        const val EBUILDER_PORT = 8095
        const val IDENTITY_PORT = 8089

        /** Starts all four on the given ports; 0 (the default) picks free ones, as tests want. */
        fun start(
            platformPort: Int = 0,
            cityworksPort: Int = 0,
            ebuilderPort: Int = 0,
            identityPort: Int = 0,
        ): StandIns {
            val cityworks = CityworksStub.seeded()
            val cityworksUrl = "http://127.0.0.1:${cityworks.start(cityworksPort)}/"
            val ebuilder = EbuilderStub()
            val ebuilderBound = ebuilder.start(ebuilderPort)
            val ebuilderUrl = "http://127.0.0.1:$ebuilderBound/api/"
            val ebuilderGisUrl = "http://127.0.0.1:$ebuilderBound/gis/"
            val identity = OAuthServer().start(identityPort)
            val platform = UnityPlatformStub(cityworksUrl, ebuilderUrl, ebuilderGisUrl, identity.baseUrl)
            val platformUrl = "http://127.0.0.1:${platform.start(platformPort)}/"
            return StandIns(platform, cityworks, ebuilder, identity, platformUrl, cityworksUrl, ebuilderUrl, ebuilderGisUrl)
        }
    }
}

/** `mvn -B -q -pl stubs/unity-platform exec:java`: all stand-ins on their default ports. */
fun main() {
    val standIns = StandIns.start(StandIns.PLATFORM_PORT, StandIns.CITYWORKS_PORT, StandIns.EBUILDER_PORT, StandIns.IDENTITY_PORT)
    println("Platform server   ${standIns.platformUrl}  organisations: metro-water (Cityworks), harbor-construct (e-Builder), metro-water-sso (Cityworks, SSO)")
    println("Cityworks         ${standIns.cityworksUrl}  users planner/planner, inspector/inspector")
    println("e-Builder API     ${standIns.ebuilderUrl}  users demo/demo, mfa/mfa (MFA code ${EbuilderStub.MFA_CODE}), newhire/newhire (agreements); GIS ${standIns.ebuilderGisUrl}")
    println("Identity service  ${standIns.identity.baseUrl}  (single sign-on of metro-water-sso)")
    Thread.currentThread().join()
}

/*
 * Checks how DefaultDeeplinkHandler turns link strings into DeepLinkData. Login callbacks pass
 * through whole, payment links yield their decoded session id, and anything else gives null.
 */
package com.almefen.flow.core.domain.deeplinks

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DefaultDeeplinkHandlerTest {
    private val handler = DefaultDeeplinkHandler()

    @Test
    fun `a login callback keeps the whole link for the sign-in service`() {
        val link = "com.almefen.flow://login-callback?type=magiclink#access_token=abc&refresh_token=def"
        assertEquals(DeepLinkData.LoginCallback(link), handler.handleDeeplink(link))
    }

    @Test
    fun `a payment link carries its decoded session id`() {
        // The %20 decodes to a space, and the extra x parameter is ignored.
        assertEquals(
            DeepLinkData.PaymentSuccess("cs_test 1"),
            handler.handleDeeplink("com.almefen.flow://payment-success?session_id=cs_test%201&x=1"),
        )
        // Without a session_id the payment result still comes back, with a null id.
        assertEquals(DeepLinkData.PaymentSuccess(null), handler.handleDeeplink("com.almefen.flow://payment-success"))
    }

    @Test
    fun `unknown, malformed and missing links give nothing`() {
        assertNull(handler.handleDeeplink("com.almefen.flow://settings"))
        assertNull(handler.handleDeeplink("not a link"))
        assertNull(handler.handleDeeplink(null))
    }
}

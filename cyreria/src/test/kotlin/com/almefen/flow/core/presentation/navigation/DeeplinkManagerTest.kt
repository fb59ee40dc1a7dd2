/*
 * Checks that DeeplinkManager turns app links into a pending destination held in event until
 * consume clears it. A login callback keeps the whole link as its url, and a payment link carries
 * its session_id. A link it does not recognise leaves any pending destination as it was.
 */
package com.almefen.flow.core.presentation.navigation

import com.almefen.flow.core.domain.deeplinks.DefaultDeeplinkHandler
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DeeplinkManagerTest {
    private val manager = DeeplinkManager(DefaultDeeplinkHandler())

    @Test
    fun `deep links become destinations until consumed`() {
        val login = "com.almefen.flow://login-callback?type=magiclink#access_token=abc"
        manager.handleUri(login)
        assertEquals(Destination.Root.Login(url = login), manager.event.value)
        manager.consume()
        assertNull(manager.event.value)

        manager.handleUri("com.almefen.flow://payment-success?session_id=cs_1")
        assertEquals("cs_1", (manager.event.value as Destination.Main.Subscription).paymentSessionId)
    }

    @Test
    fun `an unknown link leaves the pending destination alone`() {
        manager.handleUri("com.almefen.flow://payment-success?session_id=cs_2")
        manager.handleUri("com.almefen.flow://nowhere")
        assertEquals("cs_2", (manager.event.value as Destination.Main.Subscription).paymentSessionId)
    }
}

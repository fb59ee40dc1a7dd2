/*
 * Checks isMeetingApp against front-application names. Names that hold a known meeting app's name,
 * in any letter case, must match, while null, empty, a bare "Meet" and unrelated apps must not.
 */
package com.almefen.flow.core.presentation.features

import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderViewModel.Companion.isMeetingApp
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class MeetingAppDetectionTest {
    @Test
    fun `a front application counts as a meeting when its name holds a meeting app's, in any case`() {
        listOf("zoom.us", "Zoom Meeting", "Microsoft Teams", "Google Meet - Chromium", "Cisco Webex Meetings", "Slack | huddle")
            .forEach { assertTrue(isMeetingApp(it), it) }
        listOf(null, "", "Firefox", "Meet", "Terminal").forEach { assertFalse(isMeetingApp(it), it.toString()) }
    }
}

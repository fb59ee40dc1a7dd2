package com.almefen.flow.core.data.update

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class UpdateVersionTest {
    @Test
    fun versionsCompareNumberByNumber() {
        // Parts compare as numbers: 10 beats 9, where text order would not.
        assertTrue(compareVersions("1.10.0", "1.9.3") > 0)
        assertTrue(compareVersions("1.2.9", "1.10") < 0)
        // A leading v is ignored, a missing part counts as zero, and a suffix after - or + is
        // ignored.
        assertEquals(0, compareVersions("v1.2", "1.2.0"))
        assertEquals(0, compareVersions("2.0.0-beta+7", "2.0.0"))
    }

    @Test
    fun onlyANewerOfferedVersionIsAnUpdate() {
        val offer = UpdateInfoDto(updateAvailable = true, version = "1.4.0", downloadUrl = "http://127.0.0.1/app.deb", fileSize = 5)

        assertEquals("1.4.0", offer.toDomain("1.3.9")?.version)
        assertNull(offer.toDomain("1.4.0"))
        assertNull(offer.toDomain("1.10.0"))
        assertNull(offer.copy(updateAvailable = false).toDomain("1.0.0"))
    }
}

/*
 * Builds user folders in a temporary root, collects one user's backup files, zips them under the
 * backup directory and clears them again. Entries keep the user's folder name. Other users' files
 * and paths that do not exist are left out, and a zip with nothing to add returns null.
 */
package com.welvavex.settings

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.zip.ZipFile
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class BackupsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun backupPacksTheUsersDatabasesUnderTheirFolderNames() {
        val root = folder.root
        File(root, "org_ann").apply { mkdirs() }.let {
            File(it, "config.db").writeText("config")
            File(it, "work.db").writeText("work")
        }
        File(root, "org_bob").apply { mkdirs() }.let { File(it, "work.db").writeText("bob") }

        // Only org_ann is asked for, so org_bob's work.db stays out; logs are excluded.
        val files = getBackupFiles(root.absolutePath, listOf("org_ann"), includeLogs = false)
        val archive = assertNotNull(zip(files + "/no/such/file.txt", "backup.zip", root.absolutePath))

        ZipFile(archive).use { zip ->
            assertEquals(setOf("org_ann/config.db", "org_ann/work.db"), zip.entries().asSequence().map { it.name }.toSet())
            assertEquals("work", zip.getInputStream(zip.getEntry("org_ann/work.db")).readBytes().decodeToString())
        }
        // The archive is written to BACKUP_DIRECTORY under the root, and that absolute path is
        // returned.
        assertEquals(File(root, "$BACKUP_DIRECTORY/backup.zip").absolutePath, archive)

        clearBackups(root.absolutePath)
        assertEquals(false, File(archive).exists())
        assertNull(zip(listOf("/no/such/file.txt"), "empty.zip", root.absolutePath))
    }
}

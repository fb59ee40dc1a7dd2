/*
 * Runs update checks, downloads and release notes against a local HTTP server that serves one
 * installer, plus release rows written into the hosts' table for this platform. The installer is a
 * shell script that writes a marker file, so a successful install shows up as that file appearing.
 * The first test goes in order through a seeded release, a failing download, a skipped version and
 * a successful download, because the skip changes what the next check offers.
 */
package com.almefen.flow.jobs

import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.releasenotes.usecase.HasSeenReleaseNotesUseCase
import com.almefen.flow.core.domain.update.UpdateRepository
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.update.UpdateEvent
import com.almefen.flow.core.presentation.features.update.UpdateViewModel
import com.almefen.flow.stubs.hosts.jsonOf
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * A newer release is offered, a failed download is reported and the version can be skipped;
 * the next release downloads with progress and its installer is started (on Linux: an AppImage runs).
 */
class UpdateJobTest {
    private val app = jobsKoin()
    private val koin = app.koin
    /**
     * Lives in a new temporary directory, so it exists only once the installer has run.
     */
    private val marker = File(Files.createTempDirectory("cyreria-update").toFile(), "installed")
    /**
     * A header line plus 100,000 '#' characters, a shell comment line that enlarges the file
     * without changing what it runs. The resulting size is also written as file_size of each
     * release.
     */
    private val installer = ("#!/bin/sh\necho installed > '${marker.absolutePath}'\n" + "#".repeat(100_000) + "\n").toByteArray()
    /**
     * Port 0 lets the system pick a free port, which is read back for downloadBase. Only the
     * installer path has a context, so any other path gets a 404.
     */
    private val downloads = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/Oravo.AppImage") { exchange ->
            exchange.sendResponseHeaders(200, installer.size.toLong())
            exchange.responseBody.use { it.write(installer) }
        }
        start()
    }
    private val downloadBase = "http://127.0.0.1:${downloads.address.port}"

    @AfterTest
    fun close() {
        // Stops the server with no delay before closing the graph.
        downloads.stop(0)
        app.close()
    }

    /**
     * Adds a release for this machine's platform type, with no architecture and the installer's
     * size. The url decides whether the download can succeed.
     */
    private fun release(version: String, url: String) {
        LocalHosts.hosts.tables.insert("app_releases", listOf(jsonOf(
            "version" to version, "platform" to koin.get<PlatformProvider>().platformType.value, "architecture" to null,
            "download_url" to url, "file_size" to installer.size, "release_notes" to "Fixes", "is_mandatory" to false,
        )), null, false)
    }

    @Test
    fun `a failed download is reported, a skipped version is not offered again, the next one installs`() = runBlocking<Unit> {
        koin.signUp()
        // The release the hosts offer by themselves (to an older app) comes with an installer to download.
        val updates = koin.get<UpdateRepository>()
        // Asks as version 0.9.0, so the release the hosts already hold counts as newer. Its
        // download must produce a non-empty file.
        val seeded = updates.checkForUpdates("0.9.0").getOrNull()!!
        assertTrue(File(updates.downloadUpdate(seeded.downloadUrl!!, seeded.fileSize) { _, _ -> }.getOrNull()!!).length() > 0)

        release("9.0.0", "$downloadBase/missing.AppImage")
        val vm = koin.new<UpdateViewModel>()
        vm.onEvent(UpdateEvent.CheckForUpdates)
        assertEquals("9.0.0", vm.state.awaitFirst { it.showDialog }.available?.version)
        // Listens for reported errors before Download so the failure from the missing path is
        // caught.
        val failure = async(start = CoroutineStart.UNDISPATCHED) { koin.get<ErrorReporter>().errors.awaitFirst { true } }
        vm.onEvent(UpdateEvent.Download)
        failure.await()
        // Once the failed download ends, no install has been started.
        assertTrue(!vm.state.awaitFirst { !it.isDownloading }.isInstalling)

        vm.onEvent(UpdateEvent.SkipVersion)
        vm.state.awaitFirst { it.available == null }
        // The skip is stored as skippedVersion in the local config.
        assertEquals("9.0.0", koin.get<GetLocalConfigUseCase>()().getOrNull()?.skippedVersion)
        val later = koin.new<UpdateViewModel>()

        release("9.1.0", "$downloadBase/Oravo.AppImage")
        later.onEvent(UpdateEvent.CheckForUpdates)
        // A new view model offers 9.1.0, which is newer than the skipped 9.0.0.
        assertEquals("9.1.0", later.state.awaitFirst { it.showDialog }.available?.version)
        later.onEvent(UpdateEvent.Download)
        later.state.awaitFirst { it.progress == 1f }
        // Progress reaching 1 isn't enough; the marker file appearing shows the installer was
        // started.
        awaitTrue { marker.isFile }
    }

    /** The running version's notes are shown once; closing them marks them seen. */
    @Test
    fun `release notes of this version are shown until dismissed`() = runBlocking<Unit> {
        koin.signUp()
        val vm = koin.new<UpdateViewModel>()
        vm.onEvent(UpdateEvent.CheckReleaseNotes)
        assertTrue("What's new" in vm.state.awaitFirst { it.releaseNotes != null }.releaseNotes!!.notes)
        vm.onEvent(UpdateEvent.DismissReleaseNotes)
        // runBlocking bridges the suspend use case into awaitTrue's plain condition. It is polled
        // because the dismissal may be stored only after the event returns.
        awaitTrue { runBlocking { koin.get<HasSeenReleaseNotesUseCase>()().getOrNull() == true } }
        assertNull(vm.state.value.releaseNotes)
    }
}

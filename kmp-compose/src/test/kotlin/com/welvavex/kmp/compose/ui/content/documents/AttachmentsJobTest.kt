package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.model.Folder
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.PlatformFilePicker
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.ebuildersync.FileUploadRunner.Companion.uploadFile
import com.welvavex.di.recordsDataModule
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.common.typeviews.signature.ShowSignatureCaptureDialog
import com.welvavex.kmp.compose.ui.common.typeviews.signature.TypeViewSignatureDisplayItem
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.handleDomainItemEvent
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentPropertiesView
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.screens.AltImageMarkupScreen
import com.welvavex.kmp.compose.ui.screens.handleImageCaptureCompletion
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.permissions.Permission
import com.welvavex.presenter.login.BackendSession
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileViewHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import moe.tlaster.precompose.PreComposeApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Attachments and documents of an e-Builder record (harbor-construct, project P-100), through the record screen's
 * view model and the screens its navigation opens: the project's folder tree, a file picked from the disk given its
 * description on the document properties screen (both sent to the RFI's workflow by the work sync, and a file added there
 * on e-Builder read back and opened), a document uploaded to a folder and marked up, one renamed and described in the
 * Documents tab, a signature drawn,
 * and the barcode scan, which has no scanner on a desktop.
 */
class AttachmentsJobTest {
    @get:Rule
    val program = ProgramRule()

    @get:Rule
    val disk = TemporaryFolder()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val compose get() = program.compose

    @After
    fun stopCollecting() = scope.cancel()

    @Test
    fun theDocumentsAndAttachmentsOfARecord() {
        val userId = program.signIn("harbor-construct", "demo", "demo")
        val photo = disk.newFile("site photo.png").also { writeImage(it) }
        // The user's choice in the desktop's file dialog, which is not to open within the event that asks for it (a
        // record's coroutine runs within the window's frame, which a modal dialog there leaves without redraws).
        var withinTheEvent = false
        var openedWithinTheEvent = false
        program.koin.loadModules(listOf(module { factory { PlatformFilePicker { _, _, _ -> openedWithinTheEvent = withinTheEvent; listOf(photo) } } }), allowOverride = true)
        program.openProject("P-100")
        val screens = Screens()
        program.show { screens.Content() }

        val type = requireNotNull(program.get<ConfigCacheInterface>().domainItemTypeCache["WT-RFI"])
        val recordId = runBlocking { program.get<DomainItemRepositoryInterface>().createEmptyDomainItem(null, type, null) }.domainItem.internalid
        val form = program.koin.get<DomainItemViewModel> { parametersOf(false, recordId, null, null) }
        scope.launch { form.domainItemUiState.collect {} }
        val attachments = program.get<AttachmentRepositoryInterface>()
        fun listed() = runBlocking { attachments.getDomainItemAttachmentList(recordId) }

        // The project's folder tree: the root's folders, then the files of Drawings; a file is linked to the record.
        form.handleAttachmentEvents(TypeViewAttachmentsUIEvent.AddAttachmentEvent(DocumentAddAction.PROJECT_DOCUMENT), "WT-RFI")
        compose.waitUntil(20_000) { form.documentsUiState.value.folders.isNotEmpty() }
        assertEquals(listOf("Drawings", "Photos"), form.documentsUiState.value.folders.map { it.name })
        assertTrue(form.documentsUiState.value.isRootFolder)
        val drawings = form.documentsUiState.value.folders.first { it.name == "Drawings" }
        val photosId = form.documentsUiState.value.folders.first { it.name == "Photos" }.id
        event(form, DomainItemEvents.OpenFolderEvent(drawings.id))
        compose.waitUntil(20_000) { form.documentsUiState.value.files.isNotEmpty() }
        val drawing = form.documentsUiState.value.files.single()
        assertEquals("General Arrangement.txt", drawing.name)
        event(form, DomainItemEvents.SelectFileEvent(drawing))
        compose.waitUntil(10_000) { listed().any { it.serverId == drawing.id } }

        // A file from the disk: the document properties screen gives it a description, and it joins the record.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            form.documentsFileDelegate.filePicker.selectedFiles.collect { handleImageCaptureCompletion(it, form, screens::navigateForResult, scope) }
        }
        java.awt.EventQueue.invokeAndWait {
            withinTheEvent = true
            form.handleAttachmentEvents(TypeViewAttachmentsUIEvent.AddAttachmentEvent(DocumentAddAction.DOCUMENT), "WT-RFI")
            withinTheEvent = false
        }
        describeAndSave("North hydrant, east side")
        assertEquals(false, openedWithinTheEvent)
        compose.waitUntil(10_000) { listed().any { it.description == "North hydrant, east side" } }
        val added = listed().single { it.description == "North hydrant, east side" }
        assertEquals("image/png", added.contentType)
        assertEquals(photo.length(), added.uploadFileSize)
        assertTrue(added.attachmentFileName.startsWith("site photo"))

        // The RFI sent by the work sync: the file goes into its workflow's attachments folder on e-Builder, the project
        // document is attached by its id (and takes the document's size); a file added to that folder on e-Builder
        // comes to the RFI with the next sync.
        val work = SessionDatabases().work
        work.domainItemQueries.updateValues("""{"subject":"Pier 3 grout","question":"Which grout?"}""", null, "Pier 3 grout", 0, recordId)
        work.domainItemQueries.setSyncStatusToUnsynced(recordId)
        fun syncUntil(done: () -> Boolean) = compose.waitUntil(60_000) {
            runBlocking { program.get<SyncInterface>().performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK) }
            done()
        }
        syncUntil { listed().all { it.syncStatus == AttachmentSyncStatus.SYNCED } }
        val ebuilder = requireNotNull(program.get<BackendSession>().ebuilder)
        val workflow = runBlocking { ebuilder.workflow.getWorkflowInstanceDetails(userId, "P-100", requireNotNull(work.domainItemQueries.findByInternalId(recordId).executeAsOne().id)) }
        val folderId = requireNotNull(workflow.attachmentsFolder).folderId
        assertEquals(listOf(added.attachmentFileName to photo.length()), runBlocking { ebuilder.document.getFolder(userId, "P-100", folderId) }.files.map { it.name to it.size })
        assertEquals(listOf(drawing.id), workflow.files.orEmpty().map { it.fileId })
        assertEquals(drawing.size, listed().single { it.serverId == drawing.id }.uploadFileSize)
        val note = disk.newFile("pier note.txt").apply { writeText("Grout type B.") }
        runBlocking { ebuilder.uploadFile(userId, "P-100", folderId, note, note.name, "From the office") }
        syncUntil { listed().any { it.attachmentFileName == "pier note.txt" && it.description == "From the office" } }
        // Opened on the record, that file is fetched from e-Builder (its document download) onto this machine.
        form.handleAttachmentEvents(TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listed().single { it.attachmentFileName == "pier note.txt" }), "WT-RFI")
        compose.waitUntil(10_000) { listed().single { it.attachmentFileName == "pier note.txt" }.status == AttachmentSyncStatus.SYNCED }
        assertEquals("Grout type B.", File(requireNotNull(listed().single { it.attachmentFileName == "pier note.txt" }.filePath)).readText())

        // The Documents tab, on a desktop that opens the files it can (below).
        val opened = mutableListOf<String>()
        var canOpen = false
        val files = program.get<FileDependenciesHelperInterface>()
        program.koin.loadModules(listOf(module { single<FileDependenciesHelperInterface> { object : FileDependenciesHelperInterface() {
            override fun getFileStorage() = files.getFileStorage()
            override val fileViewHelper = object : FileViewHelper() {
                override fun viewAttachment(path: String?, contentType: String?) = canOpen.also { if (it) opened += File(path!!).readText() }
            }
        } } }), allowOverride = true)
        val tab = program.koin.get<ModuleViewModel> { parametersOf(null, false) }

        // A document uploaded into the project's Photos folder, then marked up: the marked-up image replaces it. The
        // properties screen closes on Save, and the Documents tab showing Photos lists the file (then its new size).
        val documents = program.get<DocumentsRepositoryInterface>()
        val photos = runBlocking { documents.loadFolder(photosId).first() }
        tab.raiseEvent(ModuleViewEvents.OpenFolder(photos.id))
        compose.waitUntil(10_000) { tab.documentsUiState.value.currentFolderId == photos.id }
        val properties = scope.launch {
            screens.navigateForResult(
                "/documents-properties-view?DOCUMENT_PATH_KEY=${photo.path}&DOCUMENT_NAME=site photo&FOLDER_ID=${photos.id}&FILE_EXTENSION=png&DOCUMENT_TYPE=GALLERY",
            )
        }
        describeAndSave("Site before works")
        compose.waitUntil(10_000) { properties.isCompleted }
        compose.waitUntil(20_000) { tab.documentsUiState.value.files.any { it.name == "site photo.png" } }
        val uploaded = runBlocking { documents.loadFolder(photos.id).first() }.files.single { it.name == "site photo.png" }
        assertEquals("Site before works", uploaded.description)
        assertEquals(photo.length(), uploaded.size)
        val local = runBlocking { documents.downloadFile(uploaded) }
        scope.launch {
            screens.navigateForResult(
                "/alt-image-markup?IMAGE_FILE_PATH=${local.path}&IMAGE_FILE_NAME=site photo&IMAGE_DOCUMENT_FOLDER_ID=${photos.id}&IMAGE_FILE_ID=${uploaded.id}",
            )
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("imageMarkupCanvas").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("imageMarkupCanvas").performTouchInput { swipe(center - Offset(40f, 10f), center + Offset(40f, 10f)) }
        compose.onNodeWithTag("saveButton").performClick()
        compose.waitUntil(20_000) { tab.documentsUiState.value.files.single { it.id == uploaded.id }.size != photo.length() }
        val markedUp = runBlocking { documents.downloadFile(documents.loadFolder(photos.id).first().files.single { it.id == uploaded.id }) }
        assertTrue(hasStroke(File(requireNotNull(markedUp.path))), "the stroke is in the uploaded image")
        assertEquals("Site before works", markedUp.description)

        // The Documents tab opens a document that is not on this machine yet: it is downloaded, then handed to the
        // desktop; where the desktop cannot open it, the message shows until the user goes up to the folder again.
        tab.raiseEvent(ModuleViewEvents.OpenFolder(drawings.id))
        compose.waitUntil(20_000) { tab.documentsUiState.value.currentFolderId == drawings.id }
        val document = tab.documentsUiState.value.files.single()
        tab.raiseEvent(ModuleViewEvents.OpenFile(document))
        compose.waitUntil(10_000) { tab.documentsUiState.value.unsupportedFile != null }
        tab.raiseEvent(ModuleViewEvents.GoUpOneFolder)
        compose.waitUntil(10_000) { tab.documentsUiState.value.unsupportedFile == null }
        assertEquals(drawings.id, tab.documentsUiState.value.currentFolderId)
        canOpen = true
        tab.raiseEvent(ModuleViewEvents.OpenFile(document))
        compose.waitUntil(10_000) { opened.isNotEmpty() }
        assertEquals("General arrangement of North Bridge Rehabilitation.", opened.single())
        // The folder again, with the downloaded text file in it: its row shows its icon, and the screen goes on.
        tab.raiseEvent(ModuleViewEvents.OpenFolder(drawings.id))
        compose.waitUntil(10_000) { tab.documentsUiState.value.files.single().path != null }
        compose.runOnIdle { screens.overlay.value = { DocumentsView.Content(tab.documentsUiState.collectAsState().value, {}, {}, {}) } }
        compose.waitUntil(10_000) { compose.onAllNodesWithText(document.name).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        // New → Document in Photos: the snackbar follows the upload's percentage to 100, and the folder's list shows the file once sent.
        tab.raiseEvent(ModuleViewEvents.OpenFolder(photos.id))
        compose.waitUntil(10_000) { tab.documentsUiState.value.currentFolderId == photos.id }
        val sheet = disk.newFile("inspection sheet.txt").apply { writeText("Deck joints checked.") }
        tab.raiseEvent(ModuleViewEvents.UploadMultipleDocuments(listOf(DocumentInfo(sheet.path, "inspection sheet", "txt"))))
        compose.waitUntil(10_000) { tab.uiState.value.message == "Uploading 100%" }
        compose.waitUntil(20_000) { tab.documentsUiState.value.files.any { it.name == "inspection sheet.txt" } }
        // ⋮ → Rename and ⋮ → Description: e-Builder has both, and the folder read again shows them.
        val inspection = tab.documentsUiState.value.files.single { it.name == "inspection sheet.txt" }
        runBlocking { tab.handleEvent(ModuleViewEvents.ChangeFileName(inspection, "deck joints.txt")) }
        runBlocking { tab.handleEvent(ModuleViewEvents.ChangeFileDescription(inspection, "Joints of span 2")) }
        val reread = runBlocking { documents.loadFolder(photos.id).first() }.files.single { it.id == inspection.id }
        assertEquals("deck joints.txt" to "Joints of span 2", reread.name to reread.description)
        tab.clear()

        // A signature drawn in the signature dialog is kept with the record.
        val showSignature = mutableStateOf(true)
        compose.runOnIdle { screens.overlay.value = {
            ShowSignatureCaptureDialog(ImageMarkupState(), TypeViewSignatureDisplayItem(signatureLabelList = listOf("Inspector"), attributeColumnName = "signature"), showSignature) {
                form.onUiEvent(it, {}, screens::navigateForResult)
            }
        } }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("imageMarkupCanvas").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("imageMarkupCanvas").performTouchInput { swipe(center - Offset(30f, 0f), center + Offset(30f, 15f)) }
        compose.onNodeWithText(text(SharedRes.strings.save)).performClick()
        fun signatures() = runBlocking { attachments.getDomainItemSignatureAttachments(recordId, null).first() }
        compose.waitUntil(10_000) { signatures().isNotEmpty() }
        assertEquals("Inspector", signatures().single().description)
        assertTrue(hasStroke(File(requireNotNull(signatures().single().filePath))), "the signature is drawn")

        // No barcode scanner on a desktop: once the camera is allowed, opening the scanner gives nothing to show.
        val barcode = program.get<BarcodeDelegate>()
        // (The camera's permission is asked once per process: another test may have allowed it already.)
        runBlocking { barcode.raiseBarcodeEvent(BarcodeAction.BARCODE, BarcodeState()) }?.let { asked ->
            assertEquals(Permission.BARCODE, asked.permissionRequestType)
            assertNull(runBlocking { barcode.handleBarcodeEvent(asked) })
        }
        assertNull(runBlocking { barcode.raiseBarcodeEvent(BarcodeAction.BARCODE, BarcodeState()) })
    }

    /** The document properties screen: the description sheet, then Save. */
    private fun describeAndSave(description: String) {
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("documentPropertiesSaveButton").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text(SharedRes.strings.description)).performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTag("descriptionUpdateButton").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput(description)
        compose.onNodeWithTag("descriptionUpdateButton").performClick()
        // On the event thread, as the window clicks: the view model's Main.immediate scope then saves before the
        // screen reads the result.
        java.awt.EventQueue.invokeAndWait { compose.onNodeWithTag("documentPropertiesSaveButton").performClick() }
    }

    private fun event(form: DomainItemViewModel, event: DomainItemEvents) =
        runBlocking { handleDomainItemEvent(form, event, { null }, {}) }

    /**
     * Answers the record's navigate-for-result as MainView's route table does for the routes these jobs open (the
     * document properties and the image markup), each screen in a PreCompose host of its own.
     */
    private class Screens {
        private val open = mutableStateOf<Pair<String, CompletableDeferred<Any?>>?>(null)
        val overlay = mutableStateOf<(@Composable () -> Unit)?>(null)

        suspend fun navigateForResult(route: String): Any? {
            val answer = CompletableDeferred<Any?>()
            open.value = route to answer
            return answer.await().also { open.value = null }
        }

        @Composable
        fun Content() {
            overlay.value?.invoke()
            val (route, answer) = open.value ?: return
            val query = route.substringAfter('?', "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to it.substringAfter('=') }
            key(route) {
                PreComposeApp {
                    when (route.substringBefore('?')) {
                        "/documents-properties-view" -> DocumentPropertiesView.Content(
                            filePath = query["DOCUMENT_PATH_KEY"], fileName = query["DOCUMENT_NAME"], folderId = query["FOLDER_ID"],
                            fileExtension = query["FILE_EXTENSION"], documentType = CameraDocumentType.fromString(query["DOCUMENT_TYPE"].orEmpty()),
                            relatedInternalId = query["RELATED_INTERNAL_ID"]?.toLong(), attributeDefinitionId = query["ATTRIBUTE_DEFINITION_ID"],
                            imgExifData = null, onBack = { answer.complete(null) }, onSave = { answer.complete(it) },
                        )
                        "/alt-image-markup" -> AltImageMarkupScreen.Content(
                            imagePath = query["IMAGE_FILE_PATH"], fileName = query["IMAGE_FILE_NAME"],
                            folderId = query["IMAGE_DOCUMENT_FOLDER_ID"], fileId = query["IMAGE_FILE_ID"],
                            onSave = { answer.complete(it) }, onBack = { answer.complete(null) },
                        )
                    }
                }
            }
        }
    }

    private fun writeImage(file: File) {
        val image = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color.WHITE; fillRect(0, 0, 160, 120); dispose() }
        ImageIO.write(image, "png", file)
    }

    /** True when the image holds a pixel that is not white (the photo written above is all white). */
    private fun hasStroke(file: File): Boolean {
        val image = ImageIO.read(file)
        return (0 until image.width).any { x -> (0 until image.height).any { y -> image.getRGB(x, y) and 0xFFFFFF != 0xFFFFFF } }
    }

    @Test
    fun theDocumentsTabLeavesAFolderStillLoadingQuietlyAndReportsADownloadThatFails() {
        program.signIn("harbor-construct", "demo", "demo")
        program.openProject("P-100")
        // A folder whose contents are slow to come (they never do here), left for the project's root folder.
        val documents = program.get<DocumentsRepositoryInterface>()
        val asked = CompletableDeferred<Unit>()
        program.koin.loadModules(listOf(module { single<DocumentsRepositoryInterface> { object : DocumentsRepositoryInterface by documents {
            override fun loadFolder(folderId: String) =
                if (folderId == "slow") flow<Folder> { asked.complete(Unit); awaitCancellation() } else documents.loadFolder(folderId)
        } } }), allowOverride = true)
        val tab = program.koin.get<ModuleViewModel> { parametersOf(null, false) }
        tab.raiseEvent(ModuleViewEvents.OpenFolder("slow"))
        runBlocking { withTimeout(10_000) { asked.await() } }
        tab.raiseEvent(ModuleViewEvents.OpenFolder(requireNotNull(program.get<CredentialsServiceInterface>().projectRootFolderId)))
        compose.waitUntil(20_000) { tab.documentsUiState.value.folders.isNotEmpty() }
        assertFalse(tab.uiState.value.showPrompt, tab.uiState.value.message)
        // A document no longer on e-Builder: its download fails, and an error says so (not that the file is unsupported).
        val drawings = tab.documentsUiState.value.folders.first { it.name == "Drawings" }
        tab.raiseEvent(ModuleViewEvents.OpenFolder(drawings.id))
        compose.waitUntil(20_000) { tab.documentsUiState.value.currentFolderId == drawings.id }
        tab.raiseEvent(ModuleViewEvents.OpenFile(tab.documentsUiState.value.files.single().copy(id = "gone", path = null)))
        compose.waitUntil(10_000) { tab.uiState.value.showPrompt || tab.documentsUiState.value.unsupportedFile != null }
        assertNull(tab.documentsUiState.value.unsupportedFile)
        assertEquals(SnackbarType.ERROR, tab.uiState.value.snackBarType)
        tab.clear()
        // The program's own repository again: Koin drops the one this test's Koin made only while it is registered.
        program.koin.loadModules(listOf(recordsDataModule), allowOverride = true)
    }
}

/*
 * Drives sign-in against a StandInEnvironment and the e-Builder stub. The organisation lookup
 * gives the backend, EbLoginManagerInterface logs in, and OneMobileLoginManager records the user
 * only after the MFA code passes. A config sync then fills the session's config and work databases
 * and moves the next task set on to WORK. Each test gets a fresh environment, which is closed
 * after it.
 */
package com.welvavex.presenter.login

import com.welvavex.data.sync.common.SimpleTaskResult
import com.welvavex.data.sync.common.StandInEnvironment
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.common.SyncTasks
import com.welvavex.stubs.ebuilder.EbuilderStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SignInTest {
    private lateinit var env: StandInEnvironment

    @Before
    fun setUp() {
        env = StandInEnvironment()
    }

    @After
    fun tearDown() = env.close()

    @Test
    fun `an e-Builder user with an MFA code is signed in once the code is right, and config sync fills the databases`() = runBlocking {
        // The organisation is looked up before any login, as in the other tests; its result and
        // backend type are checked first.
        val (organisation, result) = OrganisationManager().retrieveOrganisation("harbor-construct")
        assertEquals(SimpleTaskResult.SUCCESS, result)
        assertEquals("UNITY_CONSTRUCT", organisation?.backendType)
        val ebLogin = env.get<EbLoginManagerInterface>()
        val loginManager = env.get<OneMobileLoginManager>()

        // The stub user needs MFA, so login alone leaves getLastLoggedInUser empty. A wrong code
        // returns false, and only EbuilderStub.MFA_CODE records the user.
        val user = ebLogin.login("mfa", "mfa", "ACC-1", "Harbor Construction").getOrThrow()
        assertTrue(user.mfaRequired)
        assertNull(loginManager.getLastLoggedInUser(), "not signed in before the MFA code")
        assertFalse(ebLogin.validateMFACode("000000"))
        assertTrue(ebLogin.validateMFACode(EbuilderStub.MFA_CODE))
        assertEquals("mfa", loginManager.getLastLoggedInUser()?.user_name)

        // Before a config sync the list asks for a foreground EBUILDER_CONFIG run. After the sync
        // below, with getLastConfigSync set, it asks for WORK instead.
        val tasks = ebLogin.getSyncTaskList()
        assertEquals(SyncTasks(SyncTaskSet.EBUILDER_CONFIG, foreground = true), tasks)
        env.get<SyncInterface>().performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.EBUILDER_CONFIG)
        assertEquals(SyncStatus.COMPLETE, env.get<SyncState>().syncStatus.value)

        // The sync wrote three applications, the RFI type's form with five attribute definitions,
        // and two work items for P-100 into the session's databases.
        val config = assertNotNull(env.session.configDatabase())
        assertEquals(listOf("P-100", "P-200", "P-300"), config.applicationQueries.selectAll().executeAsList().map { it.id }.sorted())
        val type = assertNotNull(config.domainItemTypeQueries.findById("WT-RFI").executeAsOneOrNull())
        assertEquals(5, config.attributeDefinitionQueries.findByFormDefinitionId(assertNotNull(type.formdefinition)).executeAsList().size)
        val work = assertNotNull(env.session.workDatabase())
        assertEquals(2, work.domainItemQueries.findByAppId("P-100").executeAsList().size)
        assertNotNull(loginManager.getLastConfigSync(user._id))
        assertEquals(SyncTasks(SyncTaskSet.WORK, foreground = true), ebLogin.getSyncTaskList())
    }

    @Test
    fun `a wrong password signs nobody in`() = runBlocking {
        OrganisationManager().retrieveOrganisation("harbor-construct")
        // A wrong password comes back as a failed Result that holds InvalidCredentials, and no
        // user is recorded.
        val result = env.get<EbLoginManagerInterface>().login("demo", "not-the-password", "ACC-1", "Harbor Construction")
        assertIs<InvalidCredentials>(result.exceptionOrNull())
        assertNull(env.get<OneMobileLoginManager>().getLastLoggedInUser())
    }

    @Test
    fun `an unknown organisation is reported as not found and not stored`() = runBlocking {
        // A NOT_FOUND lookup returns no organisation, and getOrganization stays null afterwards,
        // so nothing is stored.
        val (organisation, result) = OrganisationManager().retrieveOrganisation("no-such-organisation")
        assertNull(organisation)
        assertEquals(SimpleTaskResult.NOT_FOUND, result)
        assertNull(OrganisationManager().getOrganization())
    }
}

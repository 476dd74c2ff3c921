/*
 * Drives the group editor screen under Robolectric and checks what it writes through the SAFactory
 * database adapters. Each test seeds storage, then opens GroupEditorActivity through open(). It
 * fills views found by the field and section helpers, presses the save menu item, and asserts on
 * dialogs, started activities, the finishing state or stored rows. Work posted to the main looper
 * takes effect only after idle(), so each UI step that posts work is followed by it. All tests
 * share the app's storage singletons, and any preference or key-value entry a screen reads during
 * setup must be written before open().
 */
package com.server.auditor.ssh.client.groupeditor

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.text.method.PasswordTransformationMethod
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.ToggleButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.navigation.GroupSharingActivity
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialViaSharingFlowActivity
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SshConfigDBModel
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.widget.editors.HostAliasEditorLayout
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.server.auditor.ssh.client.app.SessionManager
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import replacement.ApiServer

@RunWith(RobolectricTestRunner::class)
class GroupEditorTest {
    /**
     * A getter, so each use asks SAFactory.getInstance() again instead of keeping one instance in
     * the test.
     */
    private val factory get() = SAFactory.getInstance()

    /**
     * Without groupId the editor starts on a new group; with one, the id travels in the
     * "edit_group_model_id" extra and the screen loads that stored group. setup() takes the
     * activity through create, start and resume, and idle() then runs posted work so loaded values
     * are in the views before the test reads them.
     */
    private fun open(groupId: Long? = null): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GroupEditorActivity::class.java)
        groupId?.let { intent.putExtra("edit_group_model_id", it) }
        val activity = Robolectric.buildActivity(GroupEditorActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Runs the tasks currently queued on the main looper, so dialogs, visibility changes and
     * finish() calls posted by the screen are visible to the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls the condition every 5 ms and idles the main looper on each pass, so results that
     * background work posts back are delivered. It fails with "timed out" after 10 seconds. A
     * condition that is already true returns at once, without sleeping or idling.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(5)
            idle()
        }
    }

    /**
     * An id that names an EditText is returned as is; any other view is taken to be a layout whose
     * first child is the EditText. A view of another shape throws ClassCastException.
     */
    private fun Activity.field(id: Int): EditText = when (val view = findViewById<View>(id)) {
        is EditText -> view
        else -> (view as android.view.ViewGroup).getChildAt(0) as EditText
    }

    /**
     * Looks the id up inside one section's view, so an id that appears in several sections
     * resolves to that section's copy. A TextInputLayout is unwrapped to its editText, which must
     * not be null.
     */
    private fun Activity.section(sectionId: Int, id: Int): EditText =
        findViewById<View>(sectionId).findViewById<View>(id).let { if (it is EditText) it else (it as com.google.android.material.textfield.TextInputLayout).editText!! }

    /**
     * Clicks the save menu item through the shadow activity, then idles so that any dialog,
     * started activity or finish() caused by the save can be asserted.
     */
    private fun Activity.save() {
        shadowOf(this).clickMenuItem(R.id.save)
        idle()
    }

    /**
     * The most recent AlertDialog shown during the test; the cast fails if that dialog is not an
     * android.app.AlertDialog.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun newGroupWithParentSshConfigAndTagIsSavedAndReadBack() {
        // The seeded group is what the parent picker lists. In this test item 1 of the picker is
        // that group, as the hint text assertion confirms.
        val rootId = factory.groupDBAdapter.save(GroupDBModel("Servers", null, null, null))
        val activity = open()
        activity.field(R.id.alias_editor_layout).setText("Web")
        activity.findViewById<View>(R.id.parent_group_item_layout).performClick()
        shadowOf(latestDialog()).clickOnItem(1)
        assertEquals("Servers", activity.findViewById<TextView>(R.id.group_hint_text_view).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.expandable_ssh).visibility)
        activity.section(R.id.expandable_ssh, R.id.ssh_port_edit_text).setText("2222")
        activity.section(R.id.expandable_ssh, R.id.username_edit_text).setText("root")
        activity.section(R.id.expandable_ssh, R.id.text_input_layout_pass).setText("secret")
        // A single comma-separated entry is expected to come back as two tags, "prod" and "web",
        // in that order.
        activity.field(R.id.tag_editor_layout).setText("prod, web")
        activity.save()

        assertTrue(activity.isFinishing)
        val group = factory.groupDBAdapter.getItemList().single { it.title == "Web" }
        assertEquals(rootId, group.parentGroupId)
        // The port is read through the group's own ssh config row. The username and password are
        // not stored in that config; they come from an identity linked to it by config id.
        assertEquals(2222, factory.sshConfigDBAdapter.getItemByLocalId(group.sshConfigId!!).convertToSshConfig().port)
        val link = factory.sshConfigIdentityDBAdapter.findItemBySshConfigId(group.sshConfigId)
        val identity = factory.identityDBAdapter.getItemByLocalId(link.identityId).convertToIdentity()
        assertEquals("root" to "secret", identity.username to identity.password)
        assertEquals(listOf("prod", "web"), factory.tagDBAdapter.getItemsByGroupId(group.idInDatabase).map { it.title })
    }

    @Test
    fun savedGroupsReachTheServerAreMarkedSyncedAndReachAnotherDevice() {
        // Starts a local ApiServer on a free port (0) with one account. The app's api_server_url
        // is then pointed at it, and that account's API key is stored so that sync calls
        // authenticate as the account.
        val server = ApiServer.start(0, "ann@example.com", "secret")
        val account = server.state.accountByEmail("ann@example.com")
        TermiusStorage.getInstance().preferences.edit().putString("api_server_url", server.url()).commit()
        TermiusStorage.getInstance().setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
        // Each call opens a fresh editor, sets the title, optionally picks a parent from the
        // picker, saves, and waits until the session reports no unsynced data. The next call
        // therefore starts only after the previous change has reached the server.
        fun saveInEditor(groupId: Long?, title: String, parentItem: Int? = null) = open(groupId).run {
            field(R.id.alias_editor_layout).setText(title)
            parentItem?.let { findViewById<View>(R.id.parent_group_item_layout).performClick(); shadowOf(latestDialog()).clickOnItem(it) }
            save()
            idleUntil { !SessionManager.getInstance().hasUnsyncedData() }
        }
        // In a fresh database "Servers" gets local id 1. "Web" is created with picker item 1
        // (Servers) as its parent, and then group 1 is reopened and renamed, so the server should
        // end with two groups.
        saveInEditor(null, "Servers")
        saveInEditor(null, "Web", parentItem = 1)
        saveInEditor(1, "All servers")

        // Destructuring takes the first two groups stored for the account, in the order the server
        // keeps them.
        val (servers, web) = account.groups.map { it.asJsonObject }
        assertEquals("All servers" to "Web", servers["title"].asString to web["title"].asString)
        assertEquals(servers["id"], web["parent_group"])
        // Local rows carry the server ids in the same order, which shows that sync wrote the
        // server ids back to the local groups.
        assertEquals(listOf(servers["id"].asLong, web["id"].asLong), factory.groupDBAdapter.getItemList().map { it.idOnServer })

        // Deletes the local group rows with raw SQL, bypassing the adapters, so only a full sync
        // from the server can bring them back.
        android.database.sqlite.SQLiteDatabase.openDatabase(
            RuntimeEnvironment.getApplication().getDatabasePath("local_storage.db").path, null, 0
        ).use { it.execSQL("DELETE FROM groups") }
        factory.syncServiceHelper.startFullSync()
        // Waits for both groups to reappear. The parent link must then be resolved from the server
        // id to the new local id of "All servers".
        idleUntil { factory.groupDBAdapter.getItemList().size == 2 }
        val (localServers, localWeb) = factory.groupDBAdapter.getItemList()
        assertEquals(listOf("All servers", "Web"), listOf(localServers.title, localWeb.title))
        assertEquals(localServers.idInDatabase, localWeb.parentGroupId)
        server.stop()
    }

    @Test
    fun emptyNameShowsItsErrorAndNothingIsSaved() {
        val activity = open()
        activity.save()
        // Saving with an empty name sets this error on the alias field. The activity stays open
        // and no group row is written.
        assertEquals("Required field", activity.field(R.id.alias_editor_layout).error.toString())
        assertFalse(activity.isFinishing)
        assertTrue(factory.groupDBAdapter.getItemList().isEmpty())
    }

    /**
     * Stores a group with a port-22 ssh config and a single "prod" tag linked to it. In a fresh
     * database that config is the first ssh_config row, so its local id is 1, which other tests
     * use directly.
     */
    private fun storedGroup(title: String, shared: Boolean = false): Long {
        val configId = factory.sshConfigDBAdapter.save(SshConfigDBModel(SshProperties().apply { port = 22 }))
        val tag = TagDBModel("prod").also { factory.tagDBAdapter.save(it) }
        val group = GroupDBModel(title, null, null, null).apply { sshConfigId = configId; isShared = shared }
        val groupId = factory.groupDBAdapter.save(group)
        factory.tagDBAdapter.setGroupTags(groupId, listOf(tag))
        return groupId
    }

    /**
     * Writes two key-value byte entries under the keys exactly as given, and commits a team-owner
     * flag and a "Team" user type. With these the editor shows its sharing_layout; without them
     * the tests expect only the team-trial sharing row.
     */
    private fun joinTeam() {
        TermiusStorage.getInstance().keyValueStorage.putBytes("7465616D5F696E666F5F6F776E6572", "ann@example.com".toByteArray())
        TermiusStorage.getInstance().keyValueStorage.putBytes("6170695F757365726E616D65", "ann@example.com".toByteArray())
        TermiusStorage.getInstance().preferences.edit().putBoolean("key_is_team_owner", true)
            .putString("key_account_user_type", "Team").commit()
    }

    @Test
    fun existingGroupIsLoadedAndEdited() {
        val groupId = storedGroup("Old")
        val activity = open(groupId)
        assertEquals("Old", activity.field(R.id.alias_editor_layout).text.toString())
        assertEquals("22", activity.section(R.id.expandable_ssh, R.id.ssh_port_edit_text).text.toString())
        assertEquals("prod", activity.field(R.id.tag_editor_layout).text.toString())
        activity.field(R.id.alias_editor_layout).setText("New")
        activity.section(R.id.expandable_ssh, R.id.ssh_port_edit_text).setText("2200")
        activity.save()

        assertTrue(activity.isFinishing)
        val group = factory.groupDBAdapter.getItemList().single()
        assertEquals(groupId to "New", group.idInDatabase to group.title)
        // Editing updates the existing ssh config in place, so the group still points to config 1,
        // and the saved tag link is left as it was.
        assertEquals(1L, group.sshConfigId)
        assertEquals(2200, factory.sshConfigDBAdapter.getItemByLocalId(1).convertToSshConfig().port)
        assertEquals(listOf("prod"), factory.tagDBAdapter.getItemsByGroupId(groupId).map { it.title })
    }

    @Test
    fun sharedGroupChangeAsksForConfirmation() {
        joinTeam()
        val groupId = storedGroup("Team", shared = true)
        val activity = open(groupId)
        val share = activity.findViewById<CheckBox>(R.id.show_hide_sharing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sharing_layout).visibility)
        assertTrue(share.isChecked)
        // Turning sharing off for a shared group makes the save ask first. The negative button
        // leaves isShared set and keeps the screen open; a second save confirmed with the positive
        // button clears isShared and finishes.
        share.isChecked = false
        activity.save()
        assertEquals("Change sharing?", shadowOf(latestDialog()).title)
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(factory.groupDBAdapter.getItemByLocalId(groupId).isShared)
        assertFalse(activity.isFinishing)

        activity.save()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(factory.groupDBAdapter.getItemByLocalId(groupId).isShared)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharingHostsOfANewlySharedGroupOpensTheSharingScreenThenSaves() {
        joinTeam()
        val groupId = storedGroup("Web")
        // Because a host belongs to the group, turning sharing on routes the save through
        // GroupSharingActivity before the flag is stored.
        factory.hostDBAdapter.save(HostDBModel("web-1", "192.0.2.1").apply { this.groupId = groupId })
        val activity = open(groupId)
        activity.findViewById<CheckBox>(R.id.show_hide_sharing).isChecked = true
        activity.save()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The editor starts the sharing screen for a result and does not finish yet.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GroupSharingActivity::class.java.name, started.intent.component!!.className)
        assertFalse(activity.isFinishing)

        // Starts the sharing screen with the same intent, to check that its message counts the
        // single host in the group.
        val sharing = Robolectric.buildActivity(GroupSharingActivity::class.java, started.intent).setup().get()
        assertEquals("1 hosts in Web will be shared with your team.",
            sharing.findViewById<TextView>(R.id.group_sharing_message).text.toString())
        sharing.findViewById<View>(R.id.group_sharing_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(sharing).resultCode)
        // Passing RESULT_OK back to the editor is what finally stores isShared and finishes the
        // editor.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
        assertTrue(factory.groupDBAdapter.getItemByLocalId(groupId).isShared)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun hostsOfARemovedTeamAreReportedBeforeTheSave() {
        // With no joinTeam() call, the shared group's host belongs to a team the user is not part
        // of. The save reports this first, and confirming it leads on to the sharing-change
        // dialog.
        val groupId = storedGroup("Team", shared = true)
        factory.hostDBAdapter.save(HostDBModel("db-1", "192.0.2.2").apply { this.groupId = groupId })
        val activity = open(groupId)
        activity.save()
        assertEquals("This group holds hosts of a team you are no longer in.", shadowOf(latestDialog()).message)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Change sharing?", shadowOf(latestDialog()).title)
    }

    @Test
    fun aFailedSaveShowsTheSavingError() {
        val activity = open()
        activity.field(R.id.alias_editor_layout).setText("Web")
        activity.section(R.id.expandable_ssh, R.id.ssh_port_edit_text).setText("22")
        // Dropping the ssh_config table outside the app makes the save fail. The error dialog's
        // message contains the database error text that names the table, and the screen stays
        // open.
        android.database.sqlite.SQLiteDatabase.openDatabase(
            RuntimeEnvironment.getApplication().getDatabasePath("local_storage.db").path, null, 0
        ).use { it.execSQL("DROP TABLE ssh_config") }
        activity.save()
        assertEquals("Saving error", shadowOf(latestDialog()).title)
        assertTrue(shadowOf(latestDialog()).message.toString().contains("ssh_config"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun freeUserSharingToATeamStartsTheTeamTrial() {
        // With no team data stored, the team-trial sharing row is shown, and its checkbox stays
        // disabled until a name is typed.
        val activity = open()
        val shareToTeam = activity.findViewById<CheckBox>(R.id.ttvs_sharing_checkbox)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ttvs_group_sharing_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sharing_layout).visibility)
        assertFalse(shareToTeam.isEnabled)
        activity.field(R.id.alias_editor_layout).setText("Web")
        assertTrue(shareToTeam.isEnabled)
        shareToTeam.isChecked = true
        activity.save()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TeamTrialViaSharingFlowActivity::class.java.name, started.intent.component!!.className)
        // The group id is -1 because nothing has been saved; the typed name is passed in
        // "editorGroupName" instead, and no group row exists yet.
        assertEquals(-1L, started.intent.getLongExtra("group_id_key", 0))
        assertEquals("GROUP_SHARING", started.intent.getStringExtra("sharing_key"))
        assertEquals("Web", started.intent.getStringExtra("editorGroupName"))
        assertTrue(factory.groupDBAdapter.getItemList().isEmpty())
        // A result code of 1002 with "groupIdForUpdate" set to 7 makes the fragment's hostModel
        // take 7 as its group id.
        shadowOf(activity).receiveResult(started.intent, 1002, Intent().putExtra("groupIdForUpdate", 7L))
        val fragment = (activity as GroupEditorActivity).supportFragmentManager.fragments.single() as GroupEditorFragment
        assertEquals(7L, fragment.hostModel.groupId)
    }

    @Test
    fun sharingControlsFollowTheParentGroup() {
        joinTeam()
        // Once a parent group is chosen, the sharing layout is hidden.
        factory.groupDBAdapter.save(GroupDBModel("Servers", null, null, null))
        val activity = open()
        val sharingLayout = activity.findViewById<View>(R.id.sharing_layout)
        assertEquals(View.VISIBLE, sharingLayout.visibility)
        activity.findViewById<View>(R.id.parent_group_item_layout).performClick()
        shadowOf(latestDialog()).clickOnItem(1)
        assertEquals(View.GONE, sharingLayout.visibility)
    }

    @Test
    fun unsyncedDataShowsItsMenuAndPopup() {
        // A stored group with status 1 makes the editor show the unsynced_data menu item.
        factory.groupDBAdapter.save(GroupDBModel("Local", null, null, null).apply { status = 1 })
        val activity = open()
        // A PopupMenu supplies an empty Menu into which the fragment's options are inflated, so
        // the item can be found and selected directly.
        val menu = PopupMenu(activity, View(activity)).menu
        val fragment = (activity as GroupEditorActivity).supportFragmentManager.fragments.single()
        fragment.onCreateOptionsMenu(menu, activity.menuInflater)
        val item = menu.findItem(R.id.unsynced_data)
        assertTrue(fragment.onOptionsItemSelected(item))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("This group has changes that are not synced yet.", (popup.contentView as TextView).text.toString())
        // An alpha of 128 out of 255 draws the icon at about half opacity.
        assertEquals(128, item.icon.alpha)
    }

    @Test
    fun screenshotProtectionSecuresTheWindow() {
        // The preference is committed before open(), so the window flag is applied while the
        // activity is being created.
        TermiusStorage.getInstance().preferences.edit().putBoolean("secure_screen", true).commit()
        val activity = open()
        // An infix call such as `and` binds tighter than `!=`, so this reads as (flags and
        // FLAG_SECURE) != 0.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    @Test
    fun configSectionsExpandAndSwitchToSharedMode() {
        val activity = open()
        val sshTitle = activity.findViewById<TextView>(R.id.ssh_mosh_title)
        assertEquals("SSH", sshTitle.text.toString())
        // The SSH section starts expanded. Clicking its header collapses it and changes the title
        // to "SSH/Mosh".
        activity.findViewById<View>(R.id.ssh_head_layout).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.expandable_ssh).visibility)
        assertEquals("SSH/Mosh", sshTitle.text.toString())
        activity.findViewById<View>(R.id.telnet_head_layout).performClick()
        val telnet = activity.findViewById<View>(R.id.expandable_telnet)
        assertEquals(View.VISIBLE, telnet.visibility)

        // Turning on sharing shows the shared-mode notice inside the Telnet section.
        activity.findViewById<CheckBox>(R.id.show_hide_sharing).isChecked = true
        assertEquals(View.VISIBLE, telnet.findViewById<View>(R.id.shared_mode_text).visibility)
        val fragment = (activity as GroupEditorActivity).supportFragmentManager.fragments.single() as GroupEditorFragment
        activity.findViewById<CheckBox>(R.id.backspace_type_editor_layout).performClick()
        assertTrue(fragment.isBackspaceSet)

    }

    @Test
    fun storedPasswordIsRevealedBehindTheAppLock() {
        // The identity is linked to config 1, which is the group's config from storedGroup() in a
        // fresh database.
        val groupId = storedGroup("Web")
        val identityId = factory.identityDBAdapter.save(IdentityDBModel("root", "secret"))
        factory.sshConfigIdentityDBAdapter.save(SshConfigIdentityDBModel(1L, identityId))
        val storage = TermiusStorage.getInstance().keyValueStorage
        // Stores three hashed values under the keys exactly as given, so that opening the password
        // needs the pin screen.
        storage.putBytes("70696E5F73637265656E5F696E74656E745F636F6465", EncryptionUtil.getSHA256("2580").toByteArray())
        storage.putBytes("365F6C656E6774685F70696E5F636F6465", EncryptionUtil.getSHA256("disabled_pin_code_6_length").toByteArray())
        storage.putBytes("70696E5F73637265656E5F6C6F636B5F636F6465", EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray())
        val activity = open(groupId)
        val password = activity.section(R.id.expandable_ssh, R.id.text_input_layout_pass)
        val lock = activity.findViewById<View>(R.id.expandable_ssh).findViewById<ToggleButton>(R.id.pass_lock_button)
        assertEquals("secret", password.text.toString())
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        // On the first pass the pin screen is cancelled, and the password stays masked, as the
        // check at the top of the next pass shows. On the second pass RESULT_OK reveals it and
        // leaves the lock button checked.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            assertTrue(password.transformationMethod is PasswordTransformationMethod)
            lock.performClick()
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(PinScreenActivity::class.java.name, started.intent.component!!.className)
            assertEquals("pin_screen_action_confirm_4", started.intent.action)
            shadowOf(activity).receiveResult(started.intent, result, null)
            idle()
        }
        assertEquals(null, password.transformationMethod)
        assertTrue(lock.isChecked)

        // After this entry is replaced, clicking the lock masks and then reveals the password
        // without starting the pin screen.
        storage.putBytes("70696E5F73637265656E5F696E74656E745F636F6465", EncryptionUtil.getSHA256("disabled_pin_code").toByteArray())
        lock.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        lock.performClick()
        assertEquals(null, password.transformationMethod)
        // Drains every started activity still queued; generateSequence stops at the first null,
        // and none of them may be the pin confirm action.
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .any { it.intent.action == "pin_screen_action_confirm_4" })
    }
}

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
import com.server.auditor.ssh.client.R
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

@RunWith(RobolectricTestRunner::class)
class GroupEditorTest {
    private val factory get() = SAFactory.getInstance()

    private fun open(groupId: Long? = null): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GroupEditorActivity::class.java)
        groupId?.let { intent.putExtra("edit_group_model_id", it) }
        val activity = Robolectric.buildActivity(GroupEditorActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Activity.field(id: Int): EditText = when (val view = findViewById<View>(id)) {
        is EditText -> view
        else -> (view as android.view.ViewGroup).getChildAt(0) as EditText
    }

    private fun Activity.section(sectionId: Int, id: Int): EditText =
        findViewById<View>(sectionId).findViewById<View>(id).let { if (it is EditText) it else (it as com.google.android.material.textfield.TextInputLayout).editText!! }

    private fun Activity.save() {
        shadowOf(this).clickMenuItem(R.id.save)
        idle()
    }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun newGroupWithParentSshConfigAndTagIsSavedAndReadBack() {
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
        activity.field(R.id.tag_editor_layout).setText("prod, web")
        activity.save()

        assertTrue(activity.isFinishing)
        val group = factory.groupDBAdapter.getItemList().single { it.title == "Web" }
        assertEquals(rootId, group.parentGroupId)
        assertEquals(2222, factory.sshConfigDBAdapter.getItemByLocalId(group.sshConfigId!!).convertToSshConfig().port)
        val link = factory.sshConfigIdentityDBAdapter.findItemBySshConfigId(group.sshConfigId)
        val identity = factory.identityDBAdapter.getItemByLocalId(link.identityId).convertToIdentity()
        assertEquals("root" to "secret", identity.username to identity.password)
        assertEquals(listOf("prod", "web"), factory.tagDBAdapter.getItemsByGroupId(group.idInDatabase).map { it.title })
    }

    @Test
    fun emptyNameShowsItsErrorAndNothingIsSaved() {
        val activity = open()
        activity.save()
        assertEquals("Required field", activity.field(R.id.alias_editor_layout).error.toString())
        assertFalse(activity.isFinishing)
        assertTrue(factory.groupDBAdapter.getItemList().isEmpty())
    }
}

package com.server.auditor.ssh.client.database

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SshConfigDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.models.properties.SshProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {
    @Test
    fun groupsAndHostsSurviveASaveAndARead() {
        val factory = SAFactory.getInstance()
        val rootId = factory.groupDBAdapter.save(GroupDBModel("Servers", null, null, null))
        val sshConfigId = factory.sshConfigDBAdapter.save(SshConfigDBModel(SshProperties().apply { port = 2222 }))
        val tag = TagDBModel("prod")
        val tagId = factory.tagDBAdapter.save(tag)
        val group = GroupDBModel("Web", null, null, listOf(tag))
        group.parentGroupId = rootId
        group.sshConfigId = sshConfigId
        group.isShared = true
        val groupId = factory.groupDBAdapter.save(group)
        val hostId = factory.hostDBAdapter.save(HostDBModel("web-1", "192.0.2.10"))

        val host = factory.hostDBAdapter.getItemByLocalId(hostId)
        host.groupId = groupId
        assertEquals(hostId, factory.hostDBAdapter.save(host))

        val storedGroup = factory.groupDBAdapter.getItemByLocalId(groupId)
        assertEquals("Web", storedGroup.title)
        assertEquals(rootId, storedGroup.parentGroupId)
        assertTrue(storedGroup.isShared)
        assertNull(storedGroup.telnetConfigId)
        assertNull(factory.groupDBAdapter.getItemByLocalId(rootId).parentGroupId)
        assertEquals(2222, factory.sshConfigDBAdapter.getItemByLocalId(storedGroup.sshConfigId!!).convertToSshConfig().port)
        assertEquals("prod", factory.tagDBAdapter.getItemByLocalId(tagId).title)
        val storedHost = factory.hostDBAdapter.getItemByLocalId(hostId)
        assertEquals(groupId, storedHost.groupId)
        assertEquals("192.0.2.10", storedHost.address)
        assertNull(factory.hostDBAdapter.getItemByLocalId(hostId + 1))
        assertNull(factory.groupDBAdapter.getItemByLocalId(-1))
    }
}

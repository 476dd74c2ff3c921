package com.server.auditor.ssh.client.utils.sharing

import android.content.Context
import android.database.SQLException
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * What a group save needs besides the group: the group it goes under (null for a root group)
 * and the sync that sends it.
 */
class GroupSharingHelper(
    context: Context,
    val parentGroup: GroupDBModel?,
    val syncServiceHelper: SyncServiceHelper
)

/**
 * Saves the group under the helper's parent, with its SSH and Telnet settings (and their
 * identities) and its tags, marked as changed for the sync; then starts the sync and calls
 * onSaved. A group that has just become shared while hosts are in it goes to onHostsToMove with
 * their ids instead, once it is stored; a later call, after they are shared, finishes the save.
 * A failure of the local database goes to onError.
 */
fun shareGroup(
    helper: GroupSharingHelper,
    group: GroupDBModel,
    onSaved: () -> Unit,
    onHostsToMove: (Array<Long>) -> Unit,
    onError: (Throwable) -> Unit
) {
    val factory = SAFactory.getInstance()
    try {
        val wasShared = factory.groupDBAdapter.getItemByLocalId(group.idInDatabase)?.isShared == true
        group.parentGroupId = helper.parentGroup?.idInDatabase
        group.sshProperties?.let { properties ->
            val configId = factory.sshConfigDBAdapter.save(SshConfigDBModel(properties).apply {
                idInDatabase = group.sshConfigId ?: -1L
            })
            group.sshConfigId = configId
            properties.identity?.let { identity ->
                val link = factory.sshConfigIdentityDBAdapter.findItemBySshConfigId(configId)
                val identityId = saveIdentity(identity, link?.identityId)
                if (link == null) factory.sshConfigIdentityDBAdapter.save(SshConfigIdentityDBModel(configId, identityId))
            }
        }
        group.telnetProperties?.let { properties ->
            val configId = factory.telnetConfigDBAdapter.save(TelnetConfigDBModel(properties).apply {
                idInDatabase = group.telnetConfigId ?: -1L
            })
            group.telnetConfigId = configId
            properties.identity?.let { identity ->
                val link = factory.telnetConfigIdentityDBAdapter.findItemByTelnetConfigId(configId)
                val identityId = saveIdentity(identity, link?.identityId)
                if (link == null) factory.telnetConfigIdentityDBAdapter.save(TelnetConfigIdentityDBModel(configId, identityId))
            }
        }
        group.status = 1
        factory.groupDBAdapter.save(group)
        group.tags?.let { tags ->
            tags.filter { it.idInDatabase == -1L }.forEach { factory.tagDBAdapter.save(it) }
            factory.tagDBAdapter.setGroupTags(group.idInDatabase, tags)
        }
        if (group.isShared && !wasShared) {
            val hostIds = factory.hostDBAdapter.getItemsListByGroupId(group.idInDatabase).map { it.idInDatabase }
            if (hostIds.isNotEmpty()) {
                onHostsToMove(hostIds.toTypedArray())
                return
            }
        }
    } catch (e: SQLException) {
        onError(e)
        return
    }
    helper.syncServiceHelper.startFullSync()
    onSaved()
}

private fun saveIdentity(identity: Identity, identityId: Long?): Long =
    SAFactory.getInstance().identityDBAdapter.save(IdentityDBModel(identity.username, identity.password).apply {
        idInDatabase = identityId ?: -1L
    })

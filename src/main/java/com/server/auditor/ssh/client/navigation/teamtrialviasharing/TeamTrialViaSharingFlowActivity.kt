package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import androidx.appcompat.app.AppCompatActivity

/**
 * The team trial offered when a free user shares a group or host. Only its entry is here, an
 * empty screen that the group editor starts; the flow's steps come with the team-trial flow.
 */
class TeamTrialViaSharingFlowActivity : AppCompatActivity() {
    enum class SharingMode { GROUP_SHARING, HOST_SHARING_HAS_TEAM }

    enum class TeamFlowRequest { NONE, REQUEST_REGISTRATION, REQUEST_TEAM_CREATION, REQUEST_LOGIN }
}

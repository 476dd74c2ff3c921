/*
 * Mutable holder for a password form's password, code and checkbox state.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

class PasswordFormState {
    var password = ""
    var code = ""
    var isChecked = false
}

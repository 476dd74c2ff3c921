package com.server.auditor.ssh.client.models.properties;

/**
 * Settings of a local terminal session; the editors hold it in their form state.
 */
public class LocalProperties {
}

package com.server.auditor.ssh.client.models;

/**
 * The hosts an SSH connection jumps through; a new one holds none.
 */
public class ChainingHost {
}

/*
 * A single check on an input; InputValidator runs it on a field's text.
 */
package com.server.auditor.ssh.client.widget.validation;

public interface StringInputRule<T> {
    boolean isValid(T input);
}

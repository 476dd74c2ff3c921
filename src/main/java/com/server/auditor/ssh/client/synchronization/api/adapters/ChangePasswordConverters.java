package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * One converter per synced entity kind, for re-encrypting its records when the password changes.
 */
public final class ChangePasswordConverters {
    private ChangePasswordConverters() {
    }

    public static class SshKeyConverter {
    }

    public static class IdentityConverter {
    }

    public static class HostConverter {
    }

    public static class RuleConverter {
    }

    public static class GroupConverter {
    }

    public static class TagConverter {
    }

    public static class SnippetConverter {
    }

    public static class PortKnockingConverter {
    }

    public static class KnownHostConverter {
    }

    public static class ProxyConverter {
    }
}

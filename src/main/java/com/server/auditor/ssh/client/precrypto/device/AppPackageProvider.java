/*
 * Returns the package name of the Application it wraps, checked so that a null from the platform
 * fails at once.
 */
package com.server.auditor.ssh.client.precrypto.device;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

public final class AppPackageProvider {
    private final Application application;

    public AppPackageProvider(Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        this.application = application;
    }

    public final String getPackageName() {
        String packageName = application.getPackageName();
        // Throws IllegalStateException on null, so callers can rely on a non-null name.
        Intrinsics.checkExpressionValueIsNotNull(packageName, "application.packageName");
        return packageName;
    }

}

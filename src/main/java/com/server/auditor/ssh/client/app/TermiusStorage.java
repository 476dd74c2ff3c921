package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.server.auditor.ssh.client.crypto.migration.ApiKeyStore;
import com.server.auditor.ssh.client.crypto.migration.MigrationRunner;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorageBuilder;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The app's storage: the main settings, and the secure byte store kept in a preference file of
 * its own.
 */
public class TermiusStorage {
    private static TermiusStorage instance;

    private final SharedPreferences preferences;
    private final SensitiveKeyValueRepository sensitiveKeyValueRepository;
    private final SensitiveKeyValueRepository encryptionKeyValueRepository;
    private final KeyStore keyStore;
    private final KeyValueStorage keyValueStorage;

    private TermiusStorage(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        sensitiveKeyValueRepository = new SensitiveKeyValueRepository(preferences);
        encryptionKeyValueRepository = new SensitiveKeyValueRepository(
                context.getSharedPreferences("encrypted_storage", Context.MODE_PRIVATE));
        File keyStoreFile = new File(context.getNoBackupFilesDir(), "encrypted_storage.bks");
        keyStore = openKeyStore(keyStoreFile);
        keyValueStorage = new KeyValueStorageBuilder().build(keyStore, encryptionKeyValueRepository,
                encryptionKeyValueRepository.getInt("encrypted_storage_api_int", Build.VERSION.SDK_INT));
        if (!keyStoreFile.exists()) {
            try (OutputStream out = new FileOutputStream(keyStoreFile)) {
                keyStore.store(out, KeyValueStorageBuilder.KEY_STORE_PASSWORD);
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The key store that holds the secure store's key: its file, or a new one on first start. */
    private static KeyStore openKeyStore(File file) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyValueStorageBuilder.KEY_STORE_TYPE);
            if (!file.exists()) {
                keyStore.load(null, null);
                return keyStore;
            }
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, KeyValueStorageBuilder.KEY_STORE_PASSWORD);
            }
            return keyStore;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the storage for the application and brings its settings up to date.
     */
    static void initialize(Context context) {
        instance = new TermiusStorage(context);
        new MigrationRunner(instance.keyStore, instance.encryptionKeyValueRepository,
                instance.sensitiveKeyValueRepository).run();
    }

    public static TermiusStorage getInstance() {
        return instance;
    }

    public SensitiveKeyValueRepository getSensitiveKeyValueRepository() {
        return sensitiveKeyValueRepository;
    }

    /** The main settings file, which also mirrors the account the server describes. */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getPlanType() {
        return preferences.getString("key_account_plan_type", null);
    }

    public void setPlanType(String planType) {
        preferences.edit().putString("key_account_plan_type", planType).apply();
    }

    /** Whether the server gives the account the paid features. */
    public boolean isProMode() {
        return preferences.getBoolean("key_account_pro_mode", false);
    }

    public void setProMode(boolean proMode) {
        preferences.edit().putBoolean("key_account_pro_mode", proMode).apply();
    }

    /** Whether the Telnet protocol is turned on in the settings. */
    public boolean isTelnetEnabled() {
        return preferences.getBoolean("telnet_enabled", false);
    }

    /** Whether the SSH protocol is turned on in the settings. */
    public boolean isSshEnabled() {
        return preferences.getBoolean("ssh_enabled", true);
    }

    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    public ApiKey getApiKey() {
        return ApiKeyStore.INSTANCE.readApiKey(keyValueStorage);
    }

    public boolean isSyncEnabled() {
        return sensitiveKeyValueRepository.getBoolean("sync_enabled", true);
    }

    public SyncSettings getSyncSettings() {
        return new SyncSettings(sensitiveKeyValueRepository);
    }

    public boolean isLoggedIn() {
        return getApiKey() != null;
    }

    public void setApiKey(ApiKey apiKey) {
        ApiKeyStore.INSTANCE.writeApiKey(keyValueStorage, apiKey);
    }

    /** Whether screenshots and the recents thumbnail of the app's screens are blocked. */
    public boolean isSecureScreenEnabled() {
        return sensitiveKeyValueRepository.getBoolean("secure_screen", false);
    }

    /** The status bar's text style: 1 for dark text on a light bar, else light text. */
    public int getStatusBarStyle() {
        return sensitiveKeyValueRepository.getInt("status_bar_style", 0);
    }

    /** Whether the user has gone through the app's onboarding. */
    public boolean isOnboardingComplete() {
        return preferences.getBoolean("onboarding_complete", false);
    }

    /** Whether the account is in a team: the team info that the login and the account refreshes keep. */
    public boolean isUserInTeam() {
        return keyValueStorage.getBytes("7465616D5F696E666F5F6F776E6572", new byte[0]).length > 0;
    }

    /**
     * Whether the account's data is encrypted for sync: true while the account's API key is stored.
     */
    public boolean isEnabled() {
        return isLoggedIn();
    }
}

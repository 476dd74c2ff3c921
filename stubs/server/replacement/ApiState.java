// Replacement for the app's REST API server (see README): the server's in-memory state.
// Accounts with their API keys, salts, SRP data, one-time-code secrets, synced records and
// history; teams with their members, invites, trial period and shared records; security
// tokens; throttling of failed attempts.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ApiState {
    public static final int MAX_FAILURES = 5;
    public static final int LOCK_SECONDS = 60;
    public static final int TRIAL_DAYS = 14;

    public static final class Account {
        public final int id;
        public String email;
        /** The name the login gives the app, "" until set. */
        public String fullName = "";
        public String apiKey = randomHex(20);
        public String salt = randomBase64(16);
        public String hmacSalt = randomBase64(16);
        /**
         * The SHA-256 (hex) of the password: what the app registers and recovers with, and the
         * SRP password of its login (the login server derives a verifier from it until the
         * account migrates).
         */
        public String passwordSha256;
        /** Set by the migration to the new crypto: the SRP salt (Base64) and verifier. */
        public String srpSalt;
        public String srpVerifier;
        /** Set while two-factor authentication is on: the TOTP secret. */
        public byte[] otpSecret;
        /** Set once a password reset was asked for: the token of the link sent to the e-mail. */
        public String passwordResetToken;
        /** The account's synced records and its history entries, oldest first. */
        public final JsonArray groups = new JsonArray();
        public final JsonArray hosts = new JsonArray();
        public final JsonArray history = new JsonArray();
        /** The personal key set as the server keeps it, encrypted; null when the account has none. */
        public String encryptedPersonalKey = randomBase64(32);
        /** The account's devices whose app can't yet open data under the new crypto. */
        public final JsonArray staleDevices = new JsonArray();
        /** The code last e-mailed for a new password, when it expires and when another may be sent. */
        public String recoveryCode;
        public long recoveryCodeExpiresAt;
        public long codeResendAt;
        /** Salts given out by the salt regeneration, put in force by a password recovery. */
        public String pendingSalt;
        public String pendingHmacSalt;
        private final Map<String, JsonArray> otherRecords = new LinkedHashMap<>();

        Account(int id, String email, String passwordSha256) {
            this.id = id;
            this.email = email;
            this.passwordSha256 = passwordSha256;
        }

        /** The account's records of the given kind ("groups", "hosts", "ssh_configs", ...). */
        public JsonArray records(String kind) {
            if (kind.equals("groups")) return groups;
            if (kind.equals("hosts")) return hosts;
            return otherRecords.computeIfAbsent(kind, k -> new JsonArray());
        }
    }

    public static final class Team {
        public final int id;
        public String name;
        public final Account owner;
        /** Account id to role ("owner", "admin" or "member"). */
        public final Map<Integer, String> members = new LinkedHashMap<>();
        public final List<Invite> invites = new ArrayList<>();
        /** Set while the team is on its trial: the trial's first and last moments. */
        public Instant trialFrom;
        public Instant trialUntil;
        private final Map<String, JsonArray> shared = new LinkedHashMap<>();

        Team(int id, String name, Account owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
            members.put(owner.id, "owner");
        }

        /** The records of the given kind ("groups", "hosts", "ssh_configs", ...) the team shares. */
        public JsonArray shared(String kind) {
            return shared.computeIfAbsent(kind, k -> new JsonArray());
        }
    }

    public static final class Invite {
        public final int id;
        public final String email;
        public final String role;
        public final String teamDisplayName;
        public final Account inviter;

        Invite(int id, String email, String role, String teamDisplayName, Account inviter) {
            this.id = id;
            this.email = email;
            this.role = role;
            this.teamDisplayName = teamDisplayName;
            this.inviter = inviter;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Team> teams = new LinkedHashMap<>();
    private final Map<String, Account> securityTokens = new HashMap<>();
    private final Map<String, int[]> failures = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();
    private int nextId = 1;

    public synchronized Account createAccount(String email, String password) {
        return addAccount(email, sha256(password));
    }

    /** An account registered with its password's SHA-256 (hex), as the app sends it. */
    public synchronized Account addAccount(String email, String passwordSha256) {
        Account account = new Account(nextId++, email, passwordSha256);
        accounts.put(account.id, account);
        return account;
    }

    public synchronized Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    public synchronized Account accountByApiKey(String key) {
        for (Account account : accounts.values()) {
            if (account.apiKey.equals(key)) return account;
        }
        return null;
    }

    /** Keeps a record in the given list under a new id, updated now. */
    public synchronized JsonObject addRecord(JsonArray records, JsonObject record) {
        record.addProperty("id", nextId++);
        record.addProperty("updated_at", Instant.now().toString());
        records.add(record);
        return record;
    }

    public synchronized Team createTeam(Account owner, String name) {
        Team team = new Team(nextId++, name, owner);
        teams.put(team.id, team);
        return team;
    }

    /** The team the account belongs to, or null. */
    public synchronized Team teamOf(Account account) {
        for (Team team : teams.values()) {
            if (team.members.containsKey(account.id)) return team;
        }
        return null;
    }

    public synchronized Invite invite(Team team, String email, String role, String teamDisplayName,
                                      Account inviter) {
        Invite invite = new Invite(nextId++, email, role, teamDisplayName, inviter);
        team.invites.add(invite);
        return invite;
    }

    /** A security token proves that the account's password was just given. */
    public synchronized String issueSecurityToken(Account account) {
        String token = randomHex(16);
        securityTokens.put(token, account);
        return token;
    }

    public synchronized boolean isSecurityTokenValid(Account account, String token) {
        return token != null && securityTokens.get(token) == account;
    }

    public synchronized void useSecurityToken(String token) {
        securityTokens.remove(token);
    }

    /** Seconds the action stays locked for after too many failures; 0 when it is open. */
    public synchronized int lockedSeconds(String action) {
        Long until = lockedUntil.get(action);
        long left = until == null ? 0 : until - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    public synchronized void failed(String action) {
        int[] count = failures.computeIfAbsent(action, k -> new int[1]);
        if (++count[0] >= MAX_FAILURES) {
            count[0] = 0;
            lockedUntil.put(action, System.currentTimeMillis() + LOCK_SECONDS * 1000L);
        }
    }

    public synchronized void succeeded(String action) {
        failures.remove(action);
    }

    /** The RFC 6238 one-time code (HMAC-SHA1, 6 digits) of the given 30-second step. */
    public static String totp(byte[] secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int code = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", code % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts the code of the current step or of the step on either side of it. */
    public static boolean isOtpValid(byte[] secret, String code) {
        long step = System.currentTimeMillis() / 30_000L;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(secret, s).equals(code)) return true;
        }
        return false;
    }

    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomBase64(int size) {
        return Base64.getEncoder().encodeToString(randomBytes(size));
    }

    static String randomHex(int size) {
        StringBuilder hex = new StringBuilder();
        for (byte b : randomBytes(size)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}

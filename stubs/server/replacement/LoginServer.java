// Replacement for the app's gRPC login server, which can't be had here: LoginServices/Login on
// this machine (grpc-okhttp's server), checking SRP-6a proofs (BouncyCastle: the RFC 5054
// 2048-bit group, SHA-256) against ApiServer's accounts. An account not yet moved to the new
// crypto gets a salt and verifier made from its password. The final answer carries the API key,
// encrypted under a key derived from the session key, and the account.
package replacement;

import io.grpc.InsecureServerCredentials;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.StreamObserver;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Server;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.BulkAccountOuterClass;
import unnamed.CredentialsOuterClass;
import unnamed.EncryptionSchema;
import unnamed.ErrorCode;
import unnamed.LoginServicesGrpc;
import unnamed.Requests;
import unnamed.Responses;

/**
 * Each call to login gets its own stream observer that keeps the account and the SRP6Server
 * between the initial and final messages, so a final request without an earlier initial one is
 * answered with INVALID_ARGUMENT. Both steps run while holding the ApiState lock, the same lock
 * ApiServer's handlers take. A wrong one-time code or a wrong proof counts against a per-email
 * "login:" throttle shared through ApiState, and a proven password clears it. Refusals go back as
 * in-band error responses, and the stream is completed after any response that is not an initial
 * response. Thrown exceptions instead end the call with INTERNAL status, carrying an ErrorResponse
 * in the DETAILS trailer.
 */
public final class LoginServer extends LoginServicesGrpc.LoginServicesImplBase {
    /** The trailer a failed call carries its ErrorResponse in. */
    public static final Metadata.Key<Responses.ErrorResponse> DETAILS = Metadata.Key.of(
            "grpc-status-details-bin", ProtoLiteUtils.metadataMarshaller(Responses.ErrorResponse.getDefaultInstance()));

    private final ApiState state;
    private Server server;

    private LoginServer(ApiState state) {
        this.state = state;
    }

    /** Serves ApiServer's accounts on 127.0.0.1 (port 0: a free one). */
    public static LoginServer start(ApiState state, int port) throws IOException {
        LoginServer login = new LoginServer(state);
        login.server = OkHttpServerBuilder.forPort(new InetSocketAddress("127.0.0.1", port),
                InsecureServerCredentials.create()).addService(login).build().start();
        return login;
    }

    /** The host:port the app's "login_server_address" setting is given. */
    public String address() {
        return "127.0.0.1:" + server.getPort();
    }

    public void stop() {
        server.shutdownNow();
    }

    @Override
    public StreamObserver<Requests.GenericLoginRequest> login(StreamObserver<Responses.GenericLoginResponse> responses) {
        return new StreamObserver<Requests.GenericLoginRequest>() {
            private ApiState.Account account;
            private SRP6Server srp;

            @Override
            public void onNext(Requests.GenericLoginRequest request) {
                Responses.GenericLoginResponse response;
                try {
                    synchronized (state) {
                        response = request.hasInitialRequest() ? initial(request.getInitialRequest())
                                : finish(request.getFinalRequest());
                    }
                } catch (RuntimeException | GeneralSecurityException e) {
                    Metadata trailers = new Metadata();
                    trailers.put(DETAILS, Responses.ErrorResponse.newBuilder()
                            .setCode(ErrorCode.UNKNOWN).setMessage("Login failed: " + e).build());
                    responses.onError(Status.INTERNAL.asRuntimeException(trailers));
                    return;
                }
                responses.onNext(response);
                if (!response.hasInitialResponse()) responses.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
            }

            private Responses.GenericLoginResponse initial(Requests.InitialRequest request) {
                String email = request.getEmail().trim();
                int locked = state.lockedSeconds(action(email));
                if (locked > 0) {
                    return error(ErrorCode.THROTTLED, "Too many attempts. Try again in " + locked + " s.");
                }
                if (!AccountApi.EMAIL.matcher(email).matches()) {
                    return error(ErrorCode.INVALID_ARGUMENT, "Enter a valid email address.");
                }
                account = state.accountByEmail(email);
                if (account == null) {
                    return error(ErrorCode.UNAUTHENTICATED, "No account is registered with this email.");
                }
                if (account.otpSecret != null) {
                    if (request.getTotp().isEmpty()) {
                        return error(ErrorCode.OTP_TOKEN_REQUIRED, "Enter the one-time code.");
                    }
                    if (!ApiState.isOtpValid(account.otpSecret, request.getTotp())) {
                        state.failed(action(email));
                        return error(ErrorCode.OTP_TOKEN_ERROR, "The one-time code is invalid.");
                    }
                }
                byte[] salt;
                BigInteger verifier;
                if (account.srpVerifier != null) {
                    salt = Base64.getDecoder().decode(account.srpSalt);
                    verifier = new BigInteger(account.srpVerifier, 16);
                } else {
                    salt = ApiState.randomBytes(16);
                    SRP6VerifierGenerator generator = new SRP6VerifierGenerator();
                    generator.init(SRP6StandardGroups.rfc5054_2048, new SHA256Digest());
                    verifier = generator.generateVerifier(salt, bytes(account.email), bytes(account.passwordSha256));
                }
                srp = new SRP6Server();
                srp.init(SRP6StandardGroups.rfc5054_2048, verifier, new SHA256Digest(), new SecureRandom());
                return Responses.GenericLoginResponse.newBuilder().setInitialResponse(Responses.InitialResponse.newBuilder()
                        .setPublicData(srp.generateServerCredentials().toString(16))
                        .setSalt(Base64.getEncoder().encodeToString(salt))
                        .setIdentifier(account.email)).build();
            }

            private Responses.GenericLoginResponse finish(Requests.FinalRequest request) throws GeneralSecurityException {
                if (srp == null) return error(ErrorCode.INVALID_ARGUMENT, "Send the initial request first.");
                try {
                    srp.calculateSecret(new BigInteger(request.getPublicData(), 16));
                } catch (CryptoException | NumberFormatException e) {
                    return error(ErrorCode.INVALID_PUBLIC_DATA, "The public value is invalid.");
                }
                boolean proven;
                try {
                    proven = srp.verifyClientEvidenceMessage(new BigInteger(request.getProof(), 16));
                } catch (CryptoException | NumberFormatException e) {
                    proven = false;
                }
                if (!proven) {
                    state.failed(action(account.email));
                    return error(ErrorCode.INVALID_PROOF, "The password is wrong.");
                }
                state.succeeded(action(account.email));
                String proof;
                String sessionKey;
                try {
                    proof = srp.calculateServerEvidenceMessage().toString(16);
                    sessionKey = srp.calculateSessionKey().toString(16);
                } catch (CryptoException e) {
                    throw new IllegalStateException(e);
                }
                String sessionSalt = ApiState.randomBase64(16);
                return Responses.GenericLoginResponse.newBuilder().setFinalResponse(Responses.FinalResponse.newBuilder()
                        .setProof(proof)
                        .setCredentials(CredentialsOuterClass.Credentials.newBuilder()
                                .setToken(encrypt(account.apiKey, sessionKey, sessionSalt))
                                .setSalt(account.salt).setHmacSalt(account.hmacSalt))
                        .setSessionSalt(sessionSalt)
                        .setBulkAccount(bulkAccount(account))).build();
            }
        };
    }

    private BulkAccountOuterClass.BulkAccount bulkAccount(ApiState.Account account) {
        ApiState.Team team = state.teamOf(account);
        BulkAccountOuterClass.BulkAccount.Builder bulk = BulkAccountOuterClass.BulkAccount.newBuilder()
                .setAccount(BulkAccountOuterClass.Account.newBuilder()
                        .setId(account.id).setUserId(account.id).setIsEmailConfirmed(true)
                        .setProMode(false).setTeam(team != null).setTwoFactorAuth(account.otpSecret != null)
                        .setPlanType(team != null ? "Team" : "Free")
                        .setUserType(team == null ? "Free" : team.trialUntil != null ? "Trial" : "Team")
                        .setFeatureToggles(BulkAccountOuterClass.Account.FeatureToggles.newBuilder()
                                .setEncryptionSchema(account.srpVerifier != null ? EncryptionSchema.v5 : EncryptionSchema.v3))
                        .setTeamDisplayName(team != null ? team.name : "").setFullName(account.fullName));
        if (team != null) {
            bulk.setTeam(BulkAccountOuterClass.Team.newBuilder()
                    .setId(team.id).setOwner(team.owner.email).setIsOwner(team.owner == account)
                    .setMembersCount(team.members.size()).setName(team.name)
                    .setEncryptionSchema(EncryptionSchema.v5));
        }
        return bulk.build();
    }

    private static String action(String email) {
        return "login:" + email.toLowerCase();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static Responses.GenericLoginResponse error(ErrorCode code, String message) {
        return Responses.GenericLoginResponse.newBuilder()
                .setError(Responses.ErrorResponse.newBuilder().setCode(code).setMessage(message)).build();
    }

    /** Base64 of a 12-byte IV and the AES-GCM ciphertext under PBKDF2(session key, session salt). */
    private static String encrypt(String text, String sessionKey, String sessionSalt) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                sessionKey.toCharArray(), Base64.getDecoder().decode(sessionSalt), 10000, 256)).getEncoded();
        byte[] iv = ApiState.randomBytes(12);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(bytes(text));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
    }
}

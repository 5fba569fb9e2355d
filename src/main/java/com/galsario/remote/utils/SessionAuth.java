/*
 * Derives authentication keys and probe digests by SHA-1 hashing server and session identifiers.
 * AuthKeyBuilder reads the category and flags of a ServerBean, picks one of four key variants and
 * may attach a salt; the caller then calls computeKey on the result. ProbeKeyBuilder picks one of
 * four digest variants from a ProbeType, and the caller calls computeDigest. The variants'
 * constructors are private, so they are created through the builders and reject empty inputs with
 * IllegalArgumentException. Hashing failures do not throw: keys come back null, while probe
 * digests fall back to a fresh 20-byte array.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.crypto.Digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionAuth {
    /**
     * Bit value 64 in the server's flags; in AuthKeyBuilder.build it selects the credential-based
     * key instead of the password one for categories the switch does not list.
     */
    public static final int FLAG_NO_PASSWORD_AUTH = 1 << 6;

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public interface AuthKey {

        /**
         * Produces the raw key bytes, or null when inputs are empty or hashing throws.
         */
        interface KeyDigest {
            byte[] computeKey();
        }

        /**
         * Holds the optional salt shared by all four key variants; withSalt returns this so it can
         * be chained, and computeKey folds the salt in only when it is non-empty.
         */
        abstract class AuthKeyBase implements KeyDigest {
            protected String salt = null;

            public AuthKeyBase withSalt(String salt) {
                this.salt = salt;
                return this;
            }
        }

        /**
         * Key from spid and a plain password.
         */
        class AuthKeySpid extends AuthKeyBase {
            private final String spid;
            private final String pwd;

            /**
             * Both inputs must be non-empty; spid is trimmed and lowercased so differing case or
             * surrounding spaces give the same key, while pwd is kept exactly as given.
             */
            private AuthKeySpid(String spid, String pwd) {
                if (TextUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("AuthKeySpid: spid should not be null or zero length");
                }

                if (TextUtils.isEmpty(pwd)) {
                    throw new IllegalArgumentException("AuthKeySpid: pwd should not be null or zero length");
                }

                this.spid = spid.trim().toLowerCase();
                this.pwd = pwd;
            }

            @Override
            public byte[] computeKey() {
                if (TextUtils.isEmpty(spid)) return null;
                if (TextUtils.isEmpty(pwd)) return null;
                byte[] key = null;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    // Hash input is spid and pwd concatenated as one string, followed, when a salt
                    // is set, by Digest.sha1 of the salt bytes; getBytes uses the platform default
                    // charset, which on Android is UTF-8.
                    md.update((spid + pwd).getBytes());
                    if (!TextUtils.isEmpty(salt)) md.update(Digest.sha1(salt.getBytes()));
                    key = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    logger.error("AuthKeySpid hash failed:\n", e);
                } catch (Exception e) {
                    logger.error("AuthKeySpid hash failed:\n", e);
                }

                return key;
            }
        }


        /**
         * Key for the no-password mode: spid bytes followed by the bytes ByteUtils.hexToBytes
         * makes from the credential string, then the optional salt digest.
         */
        class AuthKeySpidNoPwd extends AuthKeyBase {
            private final String spid;
            private final String credential;

            /**
             * Same rules as AuthKeySpid: both inputs non-empty and spid trimmed and lowercased;
             * the credential is kept as given and only converted at hashing time.
             */
            private AuthKeySpidNoPwd(String spid, String credential) {
                if (TextUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("AuthKeySpidNoPwd: spid should not be null or zero length");
                }

                if (TextUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeySpidNoPwd: credential should not be null or zero length");
                }

                this.spid = spid.trim().toLowerCase();
                this.credential = credential;
            }

            @Override
            public byte[] computeKey() {
                if (TextUtils.isEmpty(spid)) return null;
                if (TextUtils.isEmpty(credential)) return null;
                byte[] key = null;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    md.update(spid.getBytes());
                    // A credential that hexToBytes cannot convert lands in the generic catch below
                    // and yields a null key instead of an exception.
                    md.update(ByteUtils.hexToBytes(credential));
                    if (!TextUtils.isEmpty(salt)) md.update(Digest.sha1(salt.getBytes()));
                    key = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    logger.error("AuthKeySpidNoPwd hash failed:\n", e);
                } catch (Exception e) {
                    logger.error("AuthKeySpidNoPwd hash failed:\n", e);
                }

                return key;
            }
        }


        /**
         * Key for the shared-token categories: token bytes, then the converted credential, then
         * the optional salt digest; unlike the spid variants the token is neither trimmed nor
         * lowercased, so its case matters.
         */
        class AuthKeyShared extends AuthKeyBase {
            private final String token;
            private final String credential;

            /**
             * For these categories both values come from the ServerBean through the builder's
             * constructor, so a server lacking either one makes build throw here.
             */
            private AuthKeyShared(String token, String credential) {
                if (TextUtils.isEmpty(token)) {
                    throw new IllegalArgumentException("AuthKeyShared: token should not be null or zero length");
                }

                if (TextUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeyShared: credential should not be null or zero length");
                }
                this.token = token;
                this.credential = credential;
            }

            @Override
            public byte[] computeKey() {
                if (TextUtils.isEmpty(token)) return null;
                if (TextUtils.isEmpty(credential)) return null;
                byte[] key = null;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    md.update(token.getBytes());
                    md.update(ByteUtils.hexToBytes(credential));
                    if (!TextUtils.isEmpty(salt)) md.update(Digest.sha1(salt.getBytes()));
                    key = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    logger.error("AuthKeyShared hash failed:\n", e);
                } catch (Exception e) {
                    logger.error("AuthKeyShared hash failed:\n", e);
                }

                return key;
            }
        }

        /**
         * Key for category 9: session password bytes, then the converted credential and the
         * optional salt digest, the same layout as AuthKeyShared with sessionPwd in place of
         * token.
         */
        class AuthKeyRmm extends AuthKeyBase {
            private final String sessionPwd;
            private final String credential;

            private AuthKeyRmm(String sessionPwd, String credential) {
                if (TextUtils.isEmpty(sessionPwd)) {
                    throw new IllegalArgumentException("AuthKeyRmm: sessionPwd should not be null or zero length");
                }

                if (TextUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeyRmm: credential should not be null or zero length");
                }
                this.sessionPwd = sessionPwd;
                this.credential = credential;
            }

            @Override
            public byte[] computeKey() {
                if (TextUtils.isEmpty(sessionPwd)) return null;
                if (TextUtils.isEmpty(credential)) return null;
                byte[] key = null;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    md.update(sessionPwd.getBytes());
                    md.update(ByteUtils.hexToBytes(credential));
                    if (!TextUtils.isEmpty(salt)) md.update(Digest.sha1(salt.getBytes()));
                    key = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    logger.error("AuthKeyRmm hash failed:\n", e);
                } catch (Exception e) {
                    logger.error("AuthKeyRmm hash failed:\n", e);
                }

                return key;
            }
        }

        /**
         * Collects inputs and picks a key variant from the ServerBean's category and flags. Token,
         * credential and session password come from the bean at construction; spid, pwd and salt
         * must be set through the with methods before build, which reads the fields as they are at
         * that moment. Each with call overwrites the earlier value.
         */
        class AuthKeyBuilder {
            private final int flags;
            private final int serviceType;
            private String pwd;
            private String salt;
            private String token;
            private String credential;
            private String sessionPwd;
            private String spid;

            /**
             * getMacForceAuth supplies the bit flags tested in build; the with calls here can be
             * repeated afterwards to override the bean's values.
             */
            public AuthKeyBuilder(ServerBean sb) {
                this.serviceType = sb.getCategory();
                this.flags = sb.getMacForceAuth();
                withToken(sb.getSharedToken());
                withCredential(sb.getSharedCredential());
                withSessionPwd(sb.getSharedSecret());
            }

            public AuthKeyBuilder withSpid(String spid) {
                this.spid = spid;
                return this;
            }

            public AuthKeyBuilder withPwd(String pwd) {
                this.pwd = pwd;
                return this;
            }

            public AuthKeyBuilder withSalt(String salt) {
                this.salt = salt;
                return this;
            }

            public AuthKeyBuilder withToken(String token) {
                this.token = token;
                return this;
            }

            public AuthKeyBuilder withCredential(String credential) {
                this.credential = credential;
                return this;
            }

            public AuthKeyBuilder withSessionPwd(String sessionPwd) {
                this.sessionPwd = sessionPwd;
                return this;
            }

            /**
             * Picks the variant by category, then applies the salt. Example: category 5 with flags
             * 68 (64 + 4) and a non-empty credential gives AuthKeySpidNoPwd with the salt
             * attached; the same with flags 4 and no credential gives a salted AuthKeySpid, which
             * throws if spid or pwd was never set.
             */
            public KeyDigest build() {
                AuthKeyBase key;
                switch (serviceType) {
                    // service categories authenticated with the shared token
                    case 3:
                    case 8:
                    case 10:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        key = new AuthKeyShared(token, credential);
                        break;
                    case 9:
                        key = new AuthKeyRmm(sessionPwd, credential);
                        break;
                    default:
                        // The no-password variant needs both the flag bit and a credential; if
                        // either is missing the password variant is used, which then requires spid
                        // and pwd.
                        if ((flags & FLAG_NO_PASSWORD_AUTH) > 0 && !TextUtils.isEmpty(credential))
                            key = new AuthKeySpidNoPwd(spid, credential);
                        else
                            key = new AuthKeySpid(spid, pwd);
                }

                // Bit value 4 of flags turns salting on; if it is set but withSalt was never
                // called on the builder, a null salt is stored and computeKey hashes without it.
                boolean useSalt = (flags & 4) > 0;
                if (useSalt) key.withSalt(salt);

                return key;
            }
        }
    }

    /**
     * Probe digests hash one or two identifiers of a probe target; when input is empty or hashing
     * fails, the variants fall back to a fresh 20-byte array, the length of a SHA-1 digest.
     */
    public interface ProbeKey {
        enum ProbeType {
            PROBE_TYPE_SPID,
            PROBE_TYPE_SC_SRS,
            PROBE_TYPE_RELAY_KEY,
            PROBE_TYPE_SESSION_CODE
        }

        interface ProbeDigest {
            byte[] computeDigest();
        }

        class ProbeKeySpid implements ProbeDigest {
            private final String spid;

            /**
             * Rejects a null or empty spid, so built instances always carry one.
             */
            private ProbeKeySpid(String spid) {
                this.spid = spid;
                if (TextUtils.isEmpty(spid))
                    throw new IllegalArgumentException("ProbeKeySpid: spid should not be null or zero length");
            }

            @Override
            public byte[] computeDigest() {
                byte[] digest = new byte[20];
                if (TextUtils.isEmpty(spid))
                    return digest;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    // Lowercases spid at hash time so case does not matter; unlike AuthKeySpid it
                    // does not trim, so surrounding spaces change the digest.
                    digest = md.digest(spid.toLowerCase().getBytes());
                } catch (NoSuchAlgorithmException e) {
                    logger.error("hash failed", e);
                }
                return digest;
            }
        }

        /**
         * Digest of the session code bytes exactly as given, with no case folding.
         */
        class ProbeKeySessionCode implements ProbeDigest {
            private final String sessionCode;

            private ProbeKeySessionCode(String sessionCode) {
                this.sessionCode = sessionCode;
                if (TextUtils.isEmpty(sessionCode))
                    throw new IllegalArgumentException("ProbeKeySessionCode: session code should not be null or zero length");
            }

            @Override
            public byte[] computeDigest() {
                byte[] digest = new byte[20];
                if (TextUtils.isEmpty(sessionCode))
                    return digest;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    digest = md.digest(sessionCode.getBytes());
                } catch (NoSuchAlgorithmException e) {
                    logger.error("hash failed", e);
                }
                return digest;
            }
        }

        /**
         * Digest over scUuid as text bytes followed by srsUuid converted by ByteUtils.hexToBytes,
         * so the two uuids are encoded differently.
         */
        class ProbeKeyGroup implements ProbeDigest {
            private final String scUuid;
            private final String srsUuid;

            private ProbeKeyGroup(String scUuid, String srsUuid) {
                this.scUuid = scUuid;
                this.srsUuid = srsUuid;

                if (TextUtils.isEmpty(scUuid))
                    throw new IllegalArgumentException("ProbeKeyGroup: STE group SC uuid should not be null or zero length");
                if (TextUtils.isEmpty(srsUuid))
                    throw new IllegalArgumentException("ProbeKeyGroup: STE group SRS uuid should not be null or zero length");
            }

            @Override
            public byte[] computeDigest() {
                byte[] digest = new byte[20];
                if (TextUtils.isEmpty(scUuid) || TextUtils.isEmpty(srsUuid))
                    return digest;

                try {
                    byte[] b1 = scUuid.getBytes();
                    byte[] b2 = ByteUtils.hexToBytes(srsUuid);
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    // Null arrays are skipped rather than hashed, and any exception, including one
                    // from hexToBytes, leaves the 20-byte fallback.
                    if (b1 != null) md.update(b1);
                    if (b2 != null) md.update(b2);
                    digest = md.digest();
                } catch (Exception e) {
                    logger.error("hash failed", e);
                }

                return digest;
            }
        }

        /**
         * Accepts either key; only one of the two has to be non-empty.
         */
        class ProbeKeyRelay implements ProbeDigest {
            private final String relayKey;
            private final String srsRelayKey;

            private ProbeKeyRelay(String relayKey, String srsRelayKey) {
                this.relayKey = relayKey;
                this.srsRelayKey = srsRelayKey;

                if (TextUtils.isEmpty(relayKey) && TextUtils.isEmpty(srsRelayKey))
                    throw new IllegalArgumentException("ProbeKeyRelay: SRS relaykey should not be null or zero length");
            }

            @Override
            public byte[] computeDigest() {
                // srsRelayKey wins when both are set and is returned as converted bytes without
                // hashing, so the result's length is whatever hexToBytes yields rather than a
                // fixed 20.
                if (!TextUtils.isEmpty(srsRelayKey)) { //priority use srs relaykey when probing relay
                    try {
                        return ByteUtils.hexToBytes(srsRelayKey);
                    } catch (Exception e) {
                        logger.error("hash failed", e);
                        return new byte[20];
                    }
                } else if (!TextUtils.isEmpty(relayKey)) {
                    byte[] digest = new byte[20];
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA-1");
                        digest = md.digest(relayKey.getBytes());
                    } catch (NoSuchAlgorithmException e) {
                        logger.error("hash failed", e);
                    }
                    return digest;
                }

                return new byte[20];
            }
        }

        /**
         * Gathers every possible input but passes on only those the chosen ProbeType needs;
         * withType must be called before build, which throws otherwise.
         */
        class ProbeKeyBuilder {

            private ProbeType probeType;
            private String spid;
            private String scUuid;
            private String srsUuid;
            private String relayKey;
            private String sessionCode;

            public ProbeKeyBuilder withType(ProbeType probeType) {
                this.probeType = probeType;
                return this;
            }

            public ProbeKeyBuilder withSpid(String spid) {
                this.spid = spid;
                return this;
            }

            public ProbeKeyBuilder withScUuid(String scUuid) {
                this.scUuid = scUuid;
                return this;
            }

            public ProbeKeyBuilder withSrsUuid(String srsUuid) {
                this.srsUuid = srsUuid;
                return this;
            }

            public ProbeKeyBuilder withRelayKey(String relayKey) {
                this.relayKey = relayKey;
                return this;
            }

            public ProbeKeyBuilder withSessionCode(String sessionCode) {
                this.sessionCode = sessionCode;
                return this;
            }

            public ProbeDigest build() {
                ProbeDigest probeDigest;
                if (this.probeType == null)
                    throw new IllegalArgumentException("probeKeyFactory: Probe builder type should not be null");

                switch (this.probeType) {
                    case PROBE_TYPE_SPID:
                        probeDigest = new ProbeKeySpid(spid);
                        break;
                    case PROBE_TYPE_SC_SRS:
                        probeDigest = new ProbeKeyGroup(scUuid, srsUuid);
                        break;
                    case PROBE_TYPE_RELAY_KEY:
                        // Passes null for relayKey, so probes built here always take the
                        // srsRelayKey path, and an empty relay key makes the ProbeKeyRelay
                        // constructor throw.
                        probeDigest = new ProbeKeyRelay(null, relayKey);
                        break;
                    case PROBE_TYPE_SESSION_CODE:
                        probeDigest = new ProbeKeySessionCode(sessionCode);
                        break;
                    // Only reached for a ProbeType constant without a case above.
                    default:
                        throw new IllegalArgumentException("probeKeyFactory: Probe builder unknown type");
                }

                return probeDigest;
            }
        }
    }
}

/*
 * Converts ProfileBuilder profiles to User rows and back, and builds profiles from UserAccount
 * beans. The account value is the only field that goes through the injected Crypto: toRoom
 * encrypts it into pwd and fromRoom decrypts it. The static fromBean does no encryption. Its
 * result is stored encrypted only after it passes through toRoom.
 */
package com.galsario.remote.database.mapper;

import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.database.ProfileBuilder;
import com.galsario.remote.database.room.User;
import com.galsario.remote.utils.HashKeyUtils;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserMapper {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    /**
     * May be null. In that case pwd is never written, and fromRoom returns profiles with a null
     * account.
     */
    private final Crypto crypto;

    public UserMapper(Crypto crypto) {
        this.crypto = crypto;
    }

    public User toRoom(ProfileBuilder profile) {
        if (profile == null) {
            return null;
        }
        // Plain columns are filled first, so an encryption failure still yields a row with every
        // other field set.
        User room = new User(profile.name)
                .withName(profile.getUuid())
                .withAlias(profile.getDomain())
                .withSso(profile.isSecure())
                .withGateway(profile.getAddress())
                .withLastLogin(profile.getTimestamp());
        if (crypto != null) {
            // On failure pwd stays unset and only a warning is logged.
            try {
                room.pwd = crypto.encrypt(profile.getAccount());
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("USER toRoom, exception:\n", e);
            }
        }
        return room;
    }

    public ProfileBuilder fromRoom(User room) {
        if (room == null) {
            return null;
        }
        String account = null;
        if (crypto != null) {
            try {
                account = crypto.decrypt(room.pwd);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("USER fromRoom, exception:\n", e);
            }
        }
        // Each column goes back to the property toRoom read it from: name to uuid, alias to
        // domain, gateway to address and lastLogin to timestamp.
        return new ProfileBuilder(room.userId)
                .setUuid(room.name)
                .setDomain(room.alias)
                .setAccount(account)
                .setSecure(room.sso)
                .setAddress(room.gateway)
                .setTimestamp(room.lastLogin);
    }

    public static ProfileBuilder fromBean(UserAccount account) {
        // The key is built from the name and region. Mode 1 sets secure, and any other value, such
        // as 0 or 2, leaves it false.
        return new ProfileBuilder(HashKeyUtils.buildHexKey(true, account.getName(), account.getRegion()))
                .setUuid(account.getName())
                .setAccount(account.getCode())
                .setDomain(account.getEmail())
                .setAddress(account.getRegion())
                .setSecure(account.getMode() == 1)
                .setTimestamp(account.getLastSyncTime());
    }
}

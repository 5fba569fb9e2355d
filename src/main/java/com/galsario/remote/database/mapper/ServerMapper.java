/*
 * Converts Credential objects to ServerInfo rows and back. The account, uuid, OS account and OS
 * domain are copied as they are, while the OS password and security code pass through the injected
 * Crypto. toRoom encrypts and fromRoom decrypts. Each secret has its own try block, so a failure
 * on one leaves the other intact. When the Crypto is null, secrets are neither written nor read.
 */
package com.galsario.remote.database.mapper;

import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerInfo;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerMapper {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    /**
     * May be null, and both directions then skip the two secret fields.
     */
    private final Crypto crypto;

    public ServerMapper(Crypto crypto) {
        this.crypto = crypto;
    }

    public ServerInfo toRoom(Credential credential) {
        if (credential == null) {
            return null;
        }
        // Plain fields are set before any encryption, so they are present even if encryption
        // fails.
        ServerInfo room = new ServerInfo(credential.account, credential.uuid)
                .withOsAcct(credential.getOsAcct())
                .withOsDomain(credential.getOsDomain());
        // Secrets are only stored when a crypto is available
        if (crypto != null) {
            // A padding or block-size failure leaves osPwd unset and is only logged. The row is
            // still returned.
            try {
                room.osPwd = crypto.encrypt(credential.getOsPwd());
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("OSP toRoom, exception:\n", e);
            }
            try {
                room.securityCode = crypto.encrypt(credential.getSecurityCode());
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("SCode toRoom, exception:\n", e);
            }
        }
        return room;
    }

    public Credential fromRoom(ServerInfo room) {
        if (room == null) {
            return null;
        }
        // Both values stay null when the Crypto is missing or decryption fails, so the returned
        // Credential then carries no password or code.
        String osp = null;
        String code = null;
        if (crypto != null) {
            try {
                osp = crypto.decrypt(room.osPwd);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("OSP fromRoom, exception:\n", e);
            }
            try {
                code = crypto.decrypt(room.securityCode);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("SCode fromRoom, exception:\n", e);
            }
        }
        return new Credential(room.userId, room.uuid)
                .setOsAcct(room.osAcct)
                .setOsDomain(room.osDomain)
                .setOsPwd(osp)
                .setSecurityCode(code);
    }
}

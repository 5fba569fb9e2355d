package com.galsario.remote.filemanager;

import android.os.SystemClock;

import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.random.RandomUtils;

/**
 * Generates a request id from a random part and the uptime.
 * Both parts are taken on first use and kept afterwards.
 */
public class RequestIdGenerator {
    private Long timestamp;           // uptime in milliseconds
    private Integer randomPart;       // random value in [0, 9999]
    
    /**
     * Returns the id built as (randomPart << 16) | timestamp.
     */
    public final String generateId() {
        // Both parts are taken once and kept, so every call on one instance returns the same id.
        if (timestamp == null) {
            timestamp = SystemClock.uptimeMillis();
        }

        if (randomPart == null) {
            randomPart = RandomUtils.randomInt(0, 9999);
        }

        // The shift stays within int range: 9999 << 16 = 655,294,464.
        long id = (randomPart << 16) | timestamp;
        return String.valueOf(ByteUtils.longIdentity(id));
    }

}

/*
 * Adapts the Simple XML Persister to ProfileMapper. Writing wraps a ProfileInfo in ProfileInfoImpl
 * and serializes it; reading deserializes a ProfileInfoImpl and unwraps it. Failures are logged
 * and reported as false or null, which ProfileManager turns into a deleted file or a missing
 * profile.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.simplexml.ProfileInfoImpl;
import com.galsario.remote.xpad.profile.simplexml.Transforms;

import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileSerializer implements ProfileManager.ProfileMapper {

    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    private final RegistryMatcher matcher = new RegistryMatcher();

    private final Serializer serializer;

    public ProfileSerializer() {
        // Registers a transform for long values so Persister is able to read/write them.
        matcher.bind(long.class, new Transforms.LongTransform());

        serializer = new Persister(matcher);
    }

    @Override
    public boolean write(ProfileInfo info, OutputStream dest) {
        // The wrapper carries the library's mapping, so callers pass any ProfileInfo.
        ProfileInfoImpl profileInfoImpl = new ProfileInfoImpl(info);
        try {
            serializer.write(profileInfoImpl, dest);
            return true;
        } catch (Exception e) {
            LOG.error("SimpleXMLMapperImpl::marshal invalid game profile", e);
        }
        return false;
    }

    @Override
    public ProfileInfo read(InputStream src) {
        ProfileInfo result = null;
        try {
            // Any parse or mapping error yields null rather than an exception.
            result = serializer.read(ProfileInfoImpl.class, src).getProfileInfo();
        } catch (Exception e) {
            LOG.error("SimpleXMLMapperImpl::unmarshal invalid game profile", e);
        }

        return result;
    }

}

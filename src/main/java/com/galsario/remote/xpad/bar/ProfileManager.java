/*
 * Stores and lists gamepad profiles: user profiles are XML files in a per-account private folder
 * with PNG thumbnails beside them, and built-ins are read-only assets. Listing builds Profile
 * handles without parsing; a Profile's XML is parsed through the ProfileMapper on the first
 * getInfo call and cached. createProfile picks a timestamp file name and writes through
 * writeProfile, which deletes the file if serialization fails. The constructor sets static paths
 * shared by every Profile and by ProfileFiles, so the most recently built ProfileManager decides
 * where user files live.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.SystemClock;

import com.galsario.remote.AppEnvironment;
import com.galsario.remote.crypto.Digest;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileManager {

    /**
     * Orders by the last underscore-separated part of the file name with .xml removed: numerically
     * when both parts parse as long, otherwise as strings. Example: user files 123.xml and 45.xml
     * compare as 123 and 45, while 01_Office_(Win).xml gives (Win) and falls back to string order.
     */
    public class ProfileNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByNumber((Profile)o1, (Profile)o2);
        }

        public int compareByNumber(Profile p1, Profile p2) {
            String prof1 = p1.fileName;
            String prof2 = p2.fileName;

            String[] prof1s = prof1.split("_");
            String[] prof2s = prof2.split("_");
            String num1 = prof1s[prof1s.length - 1];
            String num2 = prof2s[prof2s.length - 1];

            num1 = num1.replace(".xml", "");
            num2 = num2.replace(".xml", "");

            Long long_num1;
            Long long_num2;
            try {
                long_num1 = Long.parseLong(num1);
                long_num2 = Long.parseLong(num2);
            } catch (Exception ex) {
                // if exception is thrown, return the string
                // comparison, file name contains non-numbers.
                return num1.compareTo(num2);
            }

            return long_num1.compareTo(long_num2);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    private static String profilesPath;
    private static String thumbsDir;
    private final File profilesDir;

    private final AssetManager assets;
    /**
     * Replaced with a new list on every loadBuiltins call, before the asset listing is tried; null
     * until the first call.
     */
    static ArrayList<Profile> builtinProfiles = null;
    /**
     * Count of user profiles from the last listing, raised by createProfile; used only to number
     * new profile names.
     */
    private int profileCount = 0;

    private ProfileMapper mapper = new ProfileSerializer();

    public interface ProfileMapper {
        ProfileInfo read(InputStream src);
        boolean write(ProfileInfo info, OutputStream dest);
    }

    public static class Profile implements Serializable {
        public final boolean builtin;
        public final String fileName;
        public final String thumbPath;
        private final String description;

        private final ProfileManager manager;
        protected ProfileInfo info;

        /**
         * The description joins the builtin flag and the file name and serves as the profile's
         * identity for isSameAs and getStableId.
         */
        protected Profile(String fileName, boolean builtin, ProfileManager manager) {
            this.fileName = fileName;
            this.builtin = builtin;
            this.manager = manager;

            StringBuilder sb = new StringBuilder();
            sb.append("Profile { ");
            sb.append("mIsBuiltin:");
            sb.append(builtin);
            sb.append(", ");
            sb.append("mFileName:");
            sb.append("'");
            sb.append(fileName);
            sb.append("'");
            sb.append("}");

            description = sb.toString();
            info = null;

            // Example: the built-in profiles/win/01_Office_(Win).xml gives
            // thumbs/win/01_Office_(Win).png in the assets, and a user file 123.xml gives 123.png
            // in the thumbnail folder.
            if (builtin) {
                String[] temp = fileName.split("profiles/");
                String subname = temp[1].split(".xml")[0] + ".png";
                thumbPath = "thumbs" + File.separator + subname;
            } else {
                String subname = fileName.split(".xml")[0] + ".png";
                thumbPath = thumbsDir + File.separator + subname;
            }
        }

        public ProfileInfo getInfo() {
            // A null result is not cached, so a failed parse is retried on the next call.
            if (info == null) {
                info = manager.readProfile(this);
            }

            return info;
        }

        /**
         * Copies the profile file to the root of external storage under the same name. Returns
         * null when external storage is not mounted or the copy fails.
         */
        public String exportToExternal() {
            String result = null;

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                String inFileName = profilesPath + File.separator + fileName;
                String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                try {
                    InputStream fin = new FileInputStream(inFileName);
                    OutputStream fout = new FileOutputStream(externalDir + File.separator + fileName);

                    byte[] buffer = new byte[5 * 1024];
                    while (true) {
                        int rd = fin.read(buffer);
                        if (rd == -1) break;
                        fout.write(buffer, 0, rd);
                    }
                    fout.flush();
                    fout.close();
                    fin.close();
                    result = externalDir + File.separator + fileName;
                }
                catch (Exception ex) {
                    LOG.error("ProfileManager:saveProfileToExternal exception:\n", ex);
                }
            }

            return result;
        }

        /**
         * Two instances are the same when both the builtin flag and the file name match; null
         * never matches.
         */
        public boolean isSameAs(Profile p) {
            return p == null ? false : description.equals(p.description);
        }

        /**
         * @return stable numeric identifier derived from the description
         */
        public long getStableId() {
            return description.hashCode();
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(description);
            return sb.toString();
        }
    }

    static File getAccountDir(Context context) {
        // The account name plus CSG is hashed with MD5, so each account gets its own folder under
        // the app's private csg directory.
        AppEnvironment application = (AppEnvironment) context.getApplicationContext();

        String accountHash = application.getPreferenceScope().account;
        try {
            String postfix = "CSG";
            accountHash = accountHash + postfix;
            accountHash =  Digest.md5Hex(accountHash.getBytes());
        } catch (Exception e) {
            LOG.error("ProfileManager:getAccountDir exception:\n", e);
            accountHash = "";
        }

        File dir = context.getDir("csg", Context.MODE_PRIVATE);
        String baseDir = dir.getAbsolutePath();

        return new File(baseDir + File.separator + accountHash);
    }

    public ProfileManager(Context context) {
        File accountDir = getAccountDir(context);
        String baseDir = accountDir.getAbsolutePath();

        File dir = new File(baseDir + File.separator + "profiles");
        profilesDir = dir;
        // Static, so every Profile and exportToExternal resolve user files against the folder of
        // the most recently constructed manager.
        profilesPath = profilesDir.getAbsolutePath();

        File thumbnails = new File(baseDir + File.separator + "thumbs");
        thumbsDir = thumbnails.getAbsolutePath();
        // ProfileFiles reads files only from these paths.
        ProfileFiles.profilesDir = profilesPath;
        ProfileFiles.thumbsDir = thumbsDir;

        assets = context.getAssets();

        try {
            // mkdir creates only one level, so the account folder must exist before its profiles
            // and thumbs children are created.
            if (!accountDir.exists()) {
                accountDir.mkdir();
            }
            if (!profilesDir.exists()) {
                profilesDir.mkdir();
            }
            if (!thumbnails.exists()) {
                thumbnails.mkdir();
            }
        } catch (SecurityException ex) {
            LOG.error("ProfileManager can't create the CSG root folder:\n", ex);
        }
    }

    public static ArrayList<Profile> getBuiltins() {
        return builtinProfiles;
    }

    /**
     * Lists the asset names in profilesDir, wraps each as a built-in Profile named
     * profilesDir/name, and appends it to both the caller's list and builtinProfiles. Returns the
     * number added, or -1 if the listing fails.
     */
    public int loadBuiltins(List<Profile> profiles, String profilesDir) {
        ArrayList<Profile> builtins = new ArrayList<Profile>();
        builtinProfiles = builtins;
        String[] names = null;
        try {
            names = assets.list(profilesDir);
        } catch (IOException ex) {
            LOG.error("ProfileManager:getBuiltins exception:\n", ex);
            return -1;
        }

        int totalBuiltins = 0;
        for (String name : names) {
            // Stop at the first excluded game profile
            if (isExcludedBuiltin(name)) {
                break;
            }

            String fullname = profilesDir + File.separator + name;
            Profile builtin = new Profile(fullname, true, this);
            profiles.add(builtin);
            builtins.add(builtin);
            totalBuiltins ++;
        }
        return totalBuiltins;
    }

    public boolean isExcludedBuiltin(String line) {
        // Case-insensitive substring match against three tokens.
        return line.toLowerCase().contains(("Diablo").toLowerCase()) ||
               line.toLowerCase().contains(("WOW").toLowerCase()) ||
               line.toLowerCase().contains(("PES").toLowerCase());
    }

    /**
     * Adds every non-directory entry of the profiles folder as a user Profile, then sorts the
     * caller's whole list in reverse name order, putting the newest timestamp names first. If the
     * folder cannot be listed, it returns 0 and leaves profileCount unchanged.
     */
    public int loadUserProfiles(List<Profile> profiles) {
        int totalProfiles = 0;

        File[] files = profilesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    Profile profile = new Profile(file.getName(), false, this);
                    profiles.add(profile);
                    totalProfiles++;
                }
            }
            profileCount = totalProfiles;
            Collections.sort(profiles, Collections.reverseOrder(new ProfileNameComparator()));
        }

        return totalProfiles;
    }

    /**
     * Returns null when the asset or file cannot be opened or the mapper cannot parse it; the
     * stream is closed after reading.
     */
    protected ProfileInfo readProfile(Profile profile)  {
        InputStream ins = null;

        if (profile.builtin) {
            try {
                ins = assets.open(profile.fileName);
            } catch (IOException ex) {
                LOG.error("ProfileManager:load exception:\n", ex);
                return null;
            }
        } else {
            try {
                ins = new FileInputStream(new File(profilesDir, profile.fileName));
            } catch (IOException e) {
                LOG.error("ProfileManager:load open exception:\n", e);
                return null;
            }
        }

        ProfileInfo result = mapper.read(ins);
        try {
            ins.close();
        } catch (IOException e) {
            LOG.error("ProfileManager:load close exception:\n", e);
        }

        return result;
    }

    public Profile createProfile(ProfileInfo info) {
        String fileName;
        File file = null;
        // Names are the current time in milliseconds. If a name is taken, sleeping 1 ms lets the
        // clock advance before the next try.
        do {
            if (file != null) {
                // just in case it really exists
                SystemClock.sleep(1);
            }
            fileName = generateFileName();
            file = new File(profilesDir, fileName);
        } while (file.exists());

        Profile created = writeProfile(new Profile(fileName, false, this), info);
        if (created != null) {
            // Counted only when the write succeeded.
            profileCount++;
        }
        return created;
    }

    /**
     * Overwrites any existing file. Returns the same profile on success, or null if opening,
     * writing or closing failed.
     */
    public Profile writeProfile(Profile profile, ProfileInfo info)  {
        File file = new File(profilesDir, profile.fileName);

        // Write profile to disk...
        boolean failed = false;
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            LOG.error("ProfileManager:store open exception:\n", e);
            return null;
        }

        if (!mapper.write(info, out)) {
            failed = true;
        }

        try {
            out.close();
        } catch (IOException e) {
            LOG.error("ProfileManager:store close exception:\n", e);
            failed = true;
        }

        if (failed) {
            // Remove the file because it may have gotten corrupted.
            file.delete();

            return null;
        } else {
            return profile;
        }
    }

    public void deleteProfile(Profile profile) {
        // Built-ins live in the assets and cannot be removed.
        if (profile.builtin) {
            throw new IllegalArgumentException("cannot delete builtin profile");
        }

        // Deletes the XML and its thumbnail. The results of delete are ignored, so a missing file
        // raises nothing.
        File file = new File(profilesDir, profile.fileName);
        // Delete profile from disk...
        file.delete();
        // Delete thumbnail
        File thumbFile = new File(profile.thumbPath);
        thumbFile.delete();
    }


    private String generateFileName() {
        // Example: a clock reading of 123 ms gives 123.xml.
        String fileName = String.valueOf(System.currentTimeMillis()) + ".xml";
        return fileName;
    }

    public String nextProfileName() {
        // Locale.US keeps ASCII digits; with 4 user profiles the next name is Profile5.
        return String.format(Locale.US, "Profile%d", profileCount + 1);
    }

    /**
     * Must match the asset paths that loadBuiltins builds for the gamepad type, because
     * ProfileAdapter compares this value with each fileName.
     */
    static String getDefaultProfilePath(int gamepadtype) {
        String result = "profiles/win/01_Office_(Win).xml";
        if (3 == gamepadtype) {
            result = "profiles/mac/01_Office_(Mac).xml";
        }
        return result;
    }

}

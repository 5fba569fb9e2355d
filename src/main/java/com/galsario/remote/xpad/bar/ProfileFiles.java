/*
 * Mirrors profile deletions over the shared command channel: for a profile file name it sends one
 * delete request for the XML and one for the matching PNG. It also reads whole profile or
 * thumbnail files from the two folders whose paths ProfileManager's constructor stores in its
 * static fields, so a ProfileManager must be created first.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.session.command.CommandChannelHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ProfileFiles {

    static String profilesDir;
    static String thumbsDir;

    private static boolean enabled = true;
    /**
     * While true, both deleteProfileFiles and preloadProfileFiles return at once.
     */
    private static boolean disabled = false;
    private static final String sessionKey = SessionDataBean.buildHeader(0, 252);


    /**
     * Picks the folder by extension, case-insensitively: .xml from profilesDir and .png from
     * thumbsDir; any other name gives null. It loops because read may return fewer bytes than
     * asked, and it returns the data only when the whole file was read. Any exception also yields
     * null.
     */
    private static byte[] readFileBytes(String profileName) {
        byte[] bytes = null;

        try {
            File inFile = null;

            if (profileName.toLowerCase().endsWith(".xml")) {
                inFile = new File(profilesDir + File.separator + profileName);
            } else if (profileName.toLowerCase().endsWith(".png")) {
                inFile = new File(thumbsDir + File.separator + profileName);
            }

            if (inFile != null) {
                int size = (int)inFile.length();

                if (size > Integer.MAX_VALUE) {
                    // File too large.
                } else {
                    byte[] data = new byte[size];
                    InputStream ins = new FileInputStream(inFile);

                    int total = 0;
                    while (total < size) {
                        int rd = ins.read(data, total, size - total);
                        if (rd < 0)
                            break;
                        total += rd;
                    }

                    if (total >= size) {
                        bytes = data;
                        ins.close();
                    }
                }
            }
        } catch (Exception ex) {}

        return bytes;
    }

    private static void sendDeleteCommand(String profileName) {
        SessionCmdBean cmd = new SessionCmdBean();
        cmd.setPluginId((short)0);
        // The message type and both parameters are enum ordinals, so the order of the constants in
        // SessionEnums fixes the values sent.
        cmd.setMsgType((short)SessionEnums.DesktopCommandType.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal());
        cmd.setWparam(SessionEnums.ClientRequestType.CLIENT_REQ_TYPE_PROFILE.ordinal());
        cmd.setLparam(SessionEnums.ProfileRequestType.CLIENT_REQ_PROFILE_DELETE.ordinal());
        // The name is encoded with the platform default charset.
        cmd.setRes(profileName.getBytes());

        CommandChannelHolder.getInstance().send(cmd);
    }

    static void deleteProfileFiles(String profileName) {
        String encName = profileName;

        if (disabled)
            return;

        sendDeleteCommand(encName);
        // Example: 123.xml becomes 123.png, the thumbnail's name.
        encName = encName.replace(".xml", ".png");
        sendDeleteCommand(encName);
    }

    /**
     * Reads the profile XML, then its thumbnail, through readFileBytes.
     */
    static void preloadProfileFiles(String profileName) {
        String encName = profileName;
        byte[] data;

        if (disabled)
            return;

        data = readFileBytes(encName);
        if (data != null) {
            // Profile data is ready
        }

        encName = encName.replace(".xml", ".png");
        data = readFileBytes(encName);
        if (data != null) {
            // Thumbnail data is ready
        }
    }

}

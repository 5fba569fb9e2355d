/*
 * Fills one server's detail screen from a ServerBean, a ServerItem and an optional
 * FulongServerDetailJson, and turns the JSON's per-action read-only markers into ViewFlags that
 * set the state of the action views. A Builder collects the parts. The constructor checks them and
 * seeds the read-only and disabled flags, bind() fills every view, and updateDetail() reapplies
 * the flags and server info when a different JSON arrives. SessionSummaryBinder turns the info
 * block into session text. ResolutionBinder fills the resolution spinner, restores the stored
 * choice through DeviceViewModel and saves each new pick under a key built from the signed-in
 * account.
 */
package com.galsario.remote.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ResolutionPresets;
import com.galsario.remote.bean.ResolutionPresets.Resolution;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.databinding.RemoteDetailBinding;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.DeviceRecord;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.utils.HashKeyUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.SessionIcon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the shown JSON and the collapse state between calls; toggleDetailVisible, updateDetail and
 * bind all write through the same binding and the same ViewFlags instance.
 */
public class ServerDetailPresenter {
    @NonNull
    private final RemoteDetailBinding binding;

    /**
     * Shared flag set: updateDetail changes it and bindServerInfo reads it, so it holds the flags
     * from the last received actions.
     */
    @NonNull
    private final ViewFlags viewPolicy;
    @NonNull
    private final ServerItem serverListItem;
    @NonNull
    private final ServerBean serverBean;
    @NonNull
    private final String label;
    /**
     * May be null; the resolution spinner then neither restores nor saves a choice.
     */
    private final DeviceViewModel resolutionDao;

    /**
     * Null until a detail JSON is supplied; each reader falls back to not_available text when it
     * or its info block is null.
     */
    private FulongServerDetailJson detailJson;

    /**
     * Whether the collapsible detail section is shown; bind and toggleDetailVisible keep the
     * expand button's activated state as its inverse.
     */
    private boolean detailVisible;

    /**
     * Fields left unset stay null or false; build() hands them to the constructor, which rejects a
     * null binding, view policy, server bean or settings item.
     */
    public static class Builder {
        private RemoteDetailBinding binding;

        private ViewFlags viewPolicy;
        /**
         * Becomes the presenter's serverListItem.
         */
        private ServerItem settings;
        private boolean visible;
        private ServerBean serverBean;
        private String label;
        private FulongServerDetailJson detailJson;
        private DeviceViewModel resolutionDao;

        public Builder setBinding(RemoteDetailBinding binding) {
            this.binding = binding;
            return this;
        }

        public Builder setViewPolicy(ViewFlags viewPolicy) {
            this.viewPolicy = viewPolicy;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setDetailJson(FulongServerDetailJson detailJson) {
            this.detailJson = detailJson;
            return this;
        }

        public Builder setSettings(ServerItem settings) {
            this.settings = settings;
            return this;
        }

        public Builder setServerBean(ServerBean serverBean) {
            this.serverBean = serverBean;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setResolutionDao(DeviceViewModel resolutionDao) {
            this.resolutionDao = resolutionDao;
            return this;
        }

        public ServerDetailPresenter build() {
            return new ServerDetailPresenter(this);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger("ST-Detail");

    /**
     * Copies every builder field first and then validates, so a missing required part throws
     * IllegalArgumentException before any view is touched; label, resolutionDao and detailJson may
     * stay null.
     */
    private ServerDetailPresenter(Builder builder) {
        this.binding = builder.binding;
        this.viewPolicy = builder.viewPolicy;
        this.serverListItem = builder.settings;
        this.serverBean = builder.serverBean;
        this.label = builder.label;
        this.resolutionDao = builder.resolutionDao;
        this.detailVisible = builder.visible;
        this.detailJson = builder.detailJson;

        if (this.binding == null) {
            throw new IllegalArgumentException("IllegalArgument, FragmentMainRemoteDetailBinding should not be null");
        }

        if (this.viewPolicy == null) {
            throw new IllegalArgumentException("IllegalArgument, DetailViewPolicy should not be null");
        }

        if (this.serverBean == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerBean should not be null");
        }

        if (this.serverListItem == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerListItem should not be null");
        }

        // Seeds read-only from whether sessions are enabled and disabled from whether the machine
        // is online; updateDetail re-derives both after each new JSON.
        this.viewPolicy
                .setReadOnly(this.serverBean.isSessionEnabled())
                .setDisabled(this.serverBean.isMacOnline());
    }

    /**
     * Flips the stored state and applies it at once; for example, a shown section becomes GONE and
     * the expand button becomes activated. Returns this for chaining.
     */
    public ServerDetailPresenter toggleDetailVisible() {
        this.detailVisible = !this.detailVisible;
        this.binding.detailCollapseLayout.setVisibility(this.detailVisible ? View.VISIBLE : View.GONE);
        this.binding.expandBtn.setActivated(!this.detailVisible);

        return this;
    }

    /**
     * Acts only when ObjectUtils.equalsCompat reports that the JSON differs from the stored one. A
     * null JSON is stored but returns before any flag or view changes, so the screen keeps its
     * previous values. When actions are null, the action flags keep their previous values while
     * read-only, disabled and the server info are still reapplied.
     */
    public ServerDetailPresenter updateDetail(FulongServerDetailJson json) {
        if (!ObjectUtils.equalsCompat(detailJson, json)) {
            detailJson = json;
            if (detailJson == null) return this;
            if (detailJson.getActions() != null) {
                // Reboot flags start at true and change only when the reboot action lists an
                // option of that mode; each listed mode takes the reboot action's read-only value.
                boolean focusableFlag = true;
                boolean clickableFlag = true;
                boolean longClickableFlag = true;
                FulongServerDetailJson.FulongServerAction rebootAction = detailJson.getActions().getReboot();
                if (rebootAction != null && detailJson.getActions().getReboot().getOptions() != null) {
                    for (FulongServerDetailJson.FulongServerAction.ActionOptions options : detailJson.getActions().getReboot().getOptions()) {
                        FulongServerDetailJson.FulongServerAction.ActionRebootModeEnum mode =
                                FulongServerDetailJson.FulongServerAction.ActionRebootModeEnum.parse(options.getMode());
                        // Options whose mode does not parse are skipped, leaving their flag at
                        // true.
                        if (mode != null) {
                            boolean readOnly;
                            readOnly = detailJson.getActions().getReboot().isReadOnly();
                            switch (mode) {
                                case REMOTE_RESTART:
                                    // Reaches the normalReboot views through clickFlags in
                                    // bindServerInfo.
                                    clickableFlag = readOnly;
                                    break;
                                case REMOTE_REBOOT:
                                    // Reaches the restartSrs views through focusFlags in
                                    // bindServerInfo.
                                    focusableFlag = readOnly;
                                    break;
                                case REMOTE_RESTART_SAFE:
                                    // Reaches the safeReboot views through longClickFlags in
                                    // bindServerInfo.
                                    longClickableFlag = readOnly;
                                    break;
                            }
                        }
                    }
                }

                // Each other action flag is true when its action is missing or marked read-only;
                // for example, a rename action with readOnly false sets pressed to false, which
                // bindServerInfo applies to renameBtn.
                viewPolicy
                        .setSelected(detailJson.getActions().getDelete() == null || detailJson.getActions().getDelete().isReadOnly())
                        .setFocusable(focusableFlag)
                        .setClickable(clickableFlag)
                        .setLongClickable(longClickableFlag)
                        .setChecked(detailJson.getActions().getDisconnect() == null || detailJson.getActions().getDisconnect().isReadOnly())
                        .setDragging(detailJson.getActions().getWakeup() == null || detailJson.getActions().getWakeup().isReadOnly())
                        .setPressed(detailJson.getActions().getRename() == null || detailJson.getActions().getRename().isReadOnly())
                        .setActivated(detailJson.getActions().getNote() == null || detailJson.getActions().getNote().isReadOnly());
            }

            // Re-derived from serverBean after the action flags, so both follow the bean's current
            // session and online state at each update.
            this.viewPolicy
                    .setReadOnly(this.serverBean.isSessionEnabled())
                    .setDisabled(this.serverBean.isMacOnline());
            // Rebinds the views from the new JSON, using the context of the presenter's own
            // binding.
            bindServerInfo(binding.getRoot().getContext(), this.viewPolicy, detailJson);
        }
        return this;
    }

    /**
     * Writes every field, applies the label flags, sets the logo and wires the resolution spinner.
     * Calling it again creates another ResolutionBinder, which registers a new observer and
     * replaces the spinner's adapter and listener.
     */
    public void bind(@NonNull Fragment fragment) {
        Context context = binding.getRoot().getContext();
        bindServerInfo(context, this.viewPolicy, detailJson);

        // Label flags are applied only here, not in bindServerInfo, so updateDetail leaves the
        // group-name views as bind set them.
        ViewFlags.applyToView(binding.groupNameTxt, this.viewPolicy.labelFlags());
        ViewFlags.applyToView(binding.groupNameTitle, this.viewPolicy.labelFlags());

        binding.groupNameTxt.setText(this.serverListItem.getLabel());
        String deviceName = this.serverBean.getHostName();
        // An empty or null host name shows the not_available string.
        binding.deviceNameTxt.setText(TextUtils.isEmpty(deviceName) ?
                context.getString(R.string.not_available) : deviceName);

        binding.accountNameTxt.setText(this.label);

        binding.detailCollapseLayout.setVisibility(this.detailVisible ? View.VISIBLE : View.GONE);
        binding.expandBtn.setActivated(!this.detailVisible);

        binding.nameTxt.setText(this.serverBean.getMacName());

        // Same note fallback as bindServerInfo, so both paths show the same note text.
        String adminNote = detailJson != null ? detailJson.getInfo() != null ? detailJson.getInfo().getAdminNote() : null : null;
        binding.noteEdit.setText(TextUtils.isEmpty(adminNote) ?
                context.getString(R.string.add_note_hint) : adminNote);

        // Mode 2 and the settings item's inactive state choose the logo; fromServer reads the rest
        // from the bean.
        SessionIcon addIcon = SessionIcon.Builder.fromServer(this.serverBean)
                .setMode(2)
                .setWakeable(serverListItem.isInactive())
                .setAnyMode(false)
                .build();
        binding.srsLogo.setImageResource(addIcon.getIcon());

        RemoteApp app = (RemoteApp) context.getApplicationContext();
        AccountItem user = app.getPreferenceScope();
        // The spinner's storage key comes from the signed-in account's preferences, so stored
        // resolutions are kept per account and per server uuid.
        String profileHashKey = HashKeyUtils.buildHexKey(user.remember, user.account, user.email);
        new ResolutionBinder(profileHashKey,
                this.serverListItem,
                resolutionDao)
                .bindResolutionSpinner(fragment, context, binding);
    }

    /**
     * Applies each ViewFlags group to its views and fills the info text, with not_available for
     * each missing value; detail may be null. Both bind and updateDetail call it, so each view it
     * sets must accept being set again.
     */
    private void bindServerInfo(@NonNull Context context, @NonNull ViewFlags viewPolicy, @Nullable FulongServerDetailJson detail) {

        ViewFlags.applyToView(binding.renameBtn, viewPolicy.pressedFlags());
        ViewFlags.applyToView(binding.noteEdit, viewPolicy.activatedFlags());
        ViewFlags.applyToView(binding.deleteAction, viewPolicy.selectionFlags());
        ViewFlags.applyToView(binding.deleteActionImg, viewPolicy.selectionFlags());
        ViewFlags.applyToView(binding.deleteActionTxt, viewPolicy.selectionFlags());

        // The delete, restart and both reboot groups apply one flag set to the container, its
        // image and its text alike, so the three views stay in the same state.
        ViewFlags.applyToView(binding.restartSrsAction, viewPolicy.focusFlags());
        ViewFlags.applyToView(binding.restartSrsActionImg, viewPolicy.focusFlags());
        ViewFlags.applyToView(binding.restartSrsActionTxt, viewPolicy.focusFlags());

        ViewFlags.applyToView(binding.normalRebootAction, viewPolicy.clickFlags());
        ViewFlags.applyToView(binding.normalRebootActionImg, viewPolicy.clickFlags());
        ViewFlags.applyToView(binding.normalRebootActionTxt, viewPolicy.clickFlags());

        ViewFlags.applyToView(binding.safeRebootAction, viewPolicy.longClickFlags());
        ViewFlags.applyToView(binding.safeRebootActionImg, viewPolicy.longClickFlags());
        ViewFlags.applyToView(binding.safeRebootActionTxt, viewPolicy.longClickFlags());

        ViewFlags.applyToView(binding.disconnectBtn, viewPolicy.checkedFlags());

        ViewFlags.applyToView(binding.wakeupBtn, viewPolicy.draggingFlags());

        ViewFlags.applyToView(binding.logonUserTitle, viewPolicy.visibleFlags());
        ViewFlags.applyToView(binding.logonUserTxt, viewPolicy.visibleFlags());


        binding.logonUserTxt.setText(serverBean.getLogonAccount());


        // Fallback text shared by every missing value below.
        String resStr = context.getString(R.string.not_available);
        {
            String strVal = detail != null ? detail.getInfo() != null ? detail.getInfo().getOsVersion() : null : null;
            binding.osVersion.setText(TextUtils.isEmpty(strVal) ? resStr : strVal);
        }

        {
            // Online with a known idle time shows the inactive label plus HH:MM:SS, e.g. 3725
            // seconds gives "01:02:05"; online without an idle time shows the active label;
            // offline shows not_available.
            String retStr = context.getString(R.string.user_active);
            String retInactiveStr = context.getString(R.string.user_inactive);
            if (serverBean.isMacOnline()) {
                Long idleTime = detail != null ?
                        detail.getInfo() != null ?
                                detail.getInfo().getIdleTime() : null : null;
                if (idleTime != null) {
                    retStr = retInactiveStr + formatDuration(idleTime);
                }
            } else {
                retStr = resStr;
            }
            binding.userActivityInfo.setText(retStr);
        }

        {
            String strVal = detail != null ? detail.getInfo() != null ? detail.getInfo().getVersion() : null : null;
            binding.srsVersionTxt.setText(TextUtils.isEmpty(strVal) ? resStr : strVal);

            String ipAddr = detail != null ? detail.getInfo() != null ? detail.getInfo().getIpAddr() : null : null;
            binding.srsAddressTxt.setText(!TextUtils.isEmpty(ipAddr) ? ipAddr : resStr);
        }

        // Passes a possibly null info block; the binder handles null itself.
        new SessionSummaryBinder(detail != null ? detail.getInfo() : null)
                .bindSessionViews(context, binding);

        String adminNote = detail != null ? detail.getInfo() != null ? detail.getInfo().getAdminNote() : null : null;
        binding.noteEdit.setText(TextUtils.isEmpty(adminNote) ? context.getString(R.string.add_note_hint) : adminNote);

    }

    /**
     * Reads the text as UTC wall-clock time in yyyy-MM-dd HH:mm:ss form and reformats it in the
     * device's default zone; for example, 12:00:00 becomes 14:00:00 on a device two hours ahead of
     * UTC. Null input and text that fails to parse both yield "", which callers treat as missing.
     */
    private static String toLocalTime(String time) {
        if (time == null) {
            return "";
        }

        String ret = "";
        // Formatters are created per call rather than shared, since SimpleDateFormat instances
        // hold mutable state.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());

        try {
            Date result = utcFormat.parse(time);
            ret = sdf.format(result);
        } catch (ParseException e) {
            LOG.warn("convertToCurrentTimezoneTime exception:\n", e);
        }

        return ret;

    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds joined by colons, without
     * wrapping hours at 24; e.g. 90061 gives h=25, remainder 61, m=1, s=1, "25:01:01".
     */
    private static String formatDuration(long sec) {
        StringBuffer sb = new StringBuffer();
        long h = sec / 3600;
        sb.append((h < 10 ? "0" + h : h + "") + ":");

        long remainder = sec % 3600;
        long m = remainder / 60;
        sb.append((m < 10 ? "0" + m : m + "") + ":");

        long s = remainder % 60;
        sb.append(s < 10 ? "0" + s : s + "");
        return sb.toString();
    }

    /**
     * Turns one info block, possibly null, into the last-session text, the current-session status
     * and the disconnect button's visibility.
     */
    private static class SessionSummaryBinder {
        private final FulongServerDetailJson.FulongServerInfo info;

        SessionSummaryBinder(FulongServerDetailJson.FulongServerInfo info) {
            this.info = info;
        }

        private void bindSessionViews(Context context, RemoteDetailBinding binding) {
            {
                String lastSessionStr = buildLastSessionsText(context, this.info);
                binding.lastSessionTxt.setText(TextUtils.isEmpty(lastSessionStr) ?
                        context.getString(R.string.not_available) : lastSessionStr);
            }

            {
                String statusStr = buildSessionSummary(context, this.info);
                binding.statusTxt.setText(TextUtils.isEmpty(statusStr) ?
                        context.getString(R.string.not_available) : statusStr);
            }

            // Disconnect is shown only while some current-session list is non-empty.
            binding.disconnectBtn.setVisibility(hasActiveSessions(this.info) ?
                    View.VISIBLE : View.GONE);
        }

        /**
         * True when any of the chat, remote, file, cmpt or diagnosis lists holds an entry; null
         * info, null sessions or all-empty lists give false.
         */
        private boolean hasActiveSessions(FulongServerDetailJson.FulongServerInfo info) {
            if (info == null) {
                return false;
            }

            FulongServerDetailJson.Sessions sessions = info.getSessions();
            if (sessions != null
                    && ((sessions.getChat() != null && sessions.getChat().size() > 0)
                    || (sessions.getRemote() != null && sessions.getRemote().size() > 0)
                    || (sessions.getFile() != null && sessions.getFile().size() > 0)
                    || (sessions.getCmpt() != null && sessions.getCmpt().size() > 0)
                    || (sessions.getDiagnosis() != null && sessions.getDiagnosis().size() > 0))) {
                return true;
            }
            return false;
        }


        /**
         * Lists current sessions oldest first and, when there are none, falls back to an
         * online-since or offline-since line. Returns null for null info and "" when nothing
         * applies; the caller shows not_available for both.
         */
        private String buildSessionSummary(Context context, FulongServerDetailJson.FulongServerInfo info) {
            if (info == null) {
                return null;
            } else {
                FulongServerDetailJson.Sessions sessions = info.getSessions();
                StringBuilder sb = new StringBuilder();

                List<Map.Entry<String, String>> array = new ArrayList<>();
                if (sessions != null) {
                    appendSessions(sessions.getRemote(), context.getString(R.string.remote_session), array);
                    appendSessions(sessions.getFile(), context.getString(R.string.file_session), array);
                    appendSessions(sessions.getChat(), context.getString(R.string.chat_session), array);
                    appendSessions(sessions.getCmpt(), context.getString(R.string.cmpt_session), array);
                    appendSessions(sessions.getDiagnosis(), context.getString(R.string.diagnosis_session), array);

                    // Sorts on the raw connectedAt text, which orders by time because the
                    // yyyy-MM-dd HH:mm:ss form is fixed-width and zero-padded. The sort is stable,
                    // so equal times keep the remote, file, chat, cmpt, diagnosis order. Each
                    // session needs a non-null connectedAt here, since compareTo is called on it.
                    Collections.sort(array, (o1, o2) -> {
                        return o1.getValue().compareTo(o2.getValue());
                    });
                    for (Map.Entry<String, String> entry : array) {
                        sb.append(entry.getKey());
                    }
                }

                // Every entry ends in "\n\n", so dropping two characters removes only the blank
                // line after the last entry.
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 2, sb.length());
                }

                String statusString = sb.toString();
                boolean blankStatus = TextUtils.isEmpty(statusString);

                if (blankStatus) {
                    boolean isOnline = info.isOnline();
                    // An online machine reports when it came online and an offline one reports its
                    // last activity; a missing or unparsable time leaves the status empty.
                    String datetime = toLocalTime(isOnline ? info.getOnlineSince() : info.getLastActivityAt());
                    if (!TextUtils.isEmpty(datetime)) {
                        statusString = context.getString(isOnline ? R.string.online_since : R.string.offline_since)
                                + " "
                                + datetime;
                    }
                }

                return statusString;
            }
        }

        /**
         * Adds one entry per session: the display text "name (local time)\nconnectedBy\n\n",
         * paired with the raw connectedAt used for sorting. Null or empty lists add nothing.
         */
        private void appendSessions(List<FulongServerDetailJson.FulongServerSession> servers,
                                    String s,
                                    List<Map.Entry<String, String>> array) {
            if (servers != null && servers.size() != 0) {
                for (FulongServerDetailJson.FulongServerSession server : servers) {
                    String connectedAtTime = server.getConnectedAt();
                    String connectedBy = server.getConnectedBy();
                    String _sessionInfo = s + " (" + toLocalTime(connectedAtTime) + ")"
                            + "\n" + connectedBy
                            + "\n\n";

                    array.add(new AbstractMap.SimpleEntry<>(_sessionInfo, connectedAtTime));
                }

            }
        }

        /**
         * Joins the last remote, chat, file and cmpt sessions in that order; this block has no
         * diagnosis kind. Returns null when info, the block or every kind is missing.
         */
        private String buildLastSessionsText(Context context, FulongServerDetailJson.FulongServerInfo info) {
            String sessionStr = null;
            if (info != null) {
                FulongServerDetailJson.FulongServerSessions sessions = info.getLastSessions();
                if (sessions != null) {
                    StringBuilder sb = new StringBuilder();
                    String durationLabel = context.getString(R.string.session_duration);
                    sb.append(formatSession(sessions.getRemote(), context.getString(R.string.remote_session), durationLabel));
                    sb.append(formatSession(sessions.getChat(), context.getString(R.string.chat_session), durationLabel));
                    sb.append(formatSession(sessions.getFile(), context.getString(R.string.file_session), durationLabel));
                    sb.append(formatSession(sessions.getCmpt(), context.getString(R.string.cmpt_session), durationLabel));

                    // Each non-empty part ends in "\n\n"; removing one character leaves a single
                    // trailing newline.
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }

                    String type = sb.toString();
                    if (!TextUtils.isEmpty(type)) {
                        sessionStr = type;
                    }
                }
            }
            return sessionStr;
        }

        /**
         * Returns "" for a null session, so absent kinds add nothing to the joined text. The
         * duration line is written only when a label and a duration are given.
         */
        private String formatSession(FulongServerDetailJson.FulongServerSession session,
                                     String sessionName,
                                     String durationLabel) {

            StringBuilder sb = new StringBuilder();
            if (session != null) {
                String connectionTimeString = session.getConnectedAt();
                String connectedBy = session.getConnectedBy();
                Long duration = session.getDuration();

                // The first line is the name plus the converted connect time; a time that cannot
                // be parsed gives "name ()".
                sb.append(sessionName)
                        .append(" (")
                        .append(toLocalTime(connectionTimeString))
                        .append(")")
                        .append("\n");

                if (durationLabel != null && duration != null) {
                    sb.append(durationLabel)
                            .append(" ")
                            .append(formatDuration(duration))
                            .append("\n");
                }

                // connectedBy closes the entry, and the blank line after it separates the kinds.
                sb.append(connectedBy)
                        .append("\n\n");
            }
            return sb.toString();
        }
    }

    /**
     * Offers four fixed resolution presets, restores the stored one for this account and server,
     * and saves each pick.
     */
    private static class ResolutionBinder {
        /**
         * Pairs a preset with its display text; ArrayAdapter shows each item's toString(), which
         * is the label.
         */
        private static class ResolutionItem {
            final ResolutionPresets.Resolution resolution;
            final String label;

            public ResolutionItem(ResolutionPresets.Resolution resolution, String label) {
                this.resolution = resolution;
                this.label = label;
            }

            @Override
            public String toString() {
                return this.label;
            }
        }

        /**
         * Account hash key from bind; together with the server uuid it identifies one stored
         * DeviceRecord.
         */
        private final String deviceKey;
        private final ServerItem settings;
        private final DeviceViewModel resolutionDao;

        public ResolutionBinder(String deviceKey,
                                ServerItem settings,
                                DeviceViewModel resolutionDao) {
            this.deviceKey = deviceKey;
            this.settings = settings;
            this.resolutionDao = resolutionDao;
        }

        public void bindResolutionSpinner(@NonNull Fragment fragment,
                                          @NonNull Context context,
                                          @NonNull RemoteDetailBinding binding) {
            // This order fixes the spinner positions that every setSelection below refers to.
            List<ResolutionItem> resolutionItems = new ArrayList<>(
                    Arrays.asList(
                            new ResolutionItem(Resolution.RESOLUTION_800_600,
                                    context.getString(R.string.resolution_800_600)),
                            new ResolutionItem(Resolution.RESOLUTION_1024_768,
                                    context.getString(R.string.resolution_1024_768)),
                            new ResolutionItem(Resolution.RESOLUTION_CLIENT_NATIVE,
                                    context.getString(R.string.resolution_client_native)),
                            new ResolutionItem(Resolution.RESOLUTION_SERVER_NATIVE,
                                    context.getString(R.string.resolution_server_native))
                    ));
            if (resolutionDao != null) {
                // Looks up the record by account key and server uuid.
                BaseQuery query = new BaseQuery(deviceKey, settings.getServer().getUuid());
                LiveData<DeviceRecord> liveData = resolutionDao.observeDevice(query);
                if (liveData != null) {
                    // Read the stored resolution once, then stop observing.
                    liveData.observeForever(new Observer<DeviceRecord>() {
                        @Override
                        public void onChanged(DeviceRecord device) {
                            applyDevice(device);
                        }

                        public void applyDevice(@Nullable DeviceRecord device) {
                            // Here this is the anonymous observer, so it is removed at the first
                            // delivery, even when that delivers a null record.
                            liveData.removeObserver(this);
                            if (device != null)
                            {
                                // The stored label becomes a preset and is written into settings
                                // before the spinner moves, so settings holds the stored choice
                                // even when no item matches it.
                                Resolution resolution = Resolution.fromLabel(device.resolution);
                                settings.setResolution(resolution);
                                boolean found = false;
                                for (int i = 0; i < resolutionItems.size(); i++) {
                                    if (resolutionItems.get(i).resolution.equals(resolution)) {
                                        binding.resolutionSpinner.setSelection(i);
                                        found = true;
                                        break;
                                    }
                                }

                                // An unmatched preset makes the spinner show
                                // ServerBean.defaultResolution, while settings keeps the stored
                                // value.
                                if (!found) {
                                    Resolution defaultResolution = ServerBean.defaultResolution;
                                    for (int i = 0; i < resolutionItems.size(); i++) {
                                        if (resolutionItems.get(i).resolution.equals(defaultResolution)) {
                                            binding.resolutionSpinner.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // The closed spinner uses the custom layout, and dropdown rows use the single-choice
            // list layout.
            ArrayAdapter<ResolutionItem> adapter =
                    new ArrayAdapter<>(
                            context,
                            R.layout.resolution_list_spinner,
                            resolutionItems);

            adapter.setDropDownViewResource(
                    android.R.layout.simple_list_item_single_choice);
            binding.resolutionSpinner.setAdapter(adapter);

            // Starts on the default preset, matched by label; a stored record, when one arrives,
            // is applied by the observer through setSelection on the same spinner.
            for (int i = 0; i < resolutionItems.size(); i++) {
                if (resolutionItems.get(i).resolution.label.equals(
                        ServerBean.defaultResolution.label)) {
                    binding.resolutionSpinner.setSelection(i);
                    break;
                }
            }

            // The listener is attached only after the default selection has been made.
            binding.resolutionSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Each pick updates the settings item and, when storage exists, saves
                            // a record under the same key and uuid that the observer reads, so the
                            // next bind restores it.
                            ResolutionItem item = (ResolutionItem) adapter.getItem(position);
                            settings.setResolution(item.resolution);
                            if (resolutionDao != null)
                                resolutionDao.saveDevice(
                                        new DeviceRecord(
                                                deviceKey,
                                                settings.getServer().getUuid(),
                                                item.resolution.label));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }
    }
}

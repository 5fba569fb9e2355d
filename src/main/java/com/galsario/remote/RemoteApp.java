/*
 * Sets up process-wide services before any activity runs. attachBaseContext installs MultiDex and
 * configures ACRA crash reports. onCreate then runs an ordered chain: preference migration,
 * logback file logging, Crashlytics, native libraries, database migration, lookup context, key
 * store and SSL setup, and finally the LoginDataManager. getLoginDataManager, getAppConfig,
 * getLookupClient and getPreferenceScope all read that manager under different interfaces. Session
 * fields (app link, pending intent and its timestamp) are guarded by the instance monitor.
 * clearSession logs out when isSessionActive reports true; restartLogin always logs out and
 * relaunches the flavor's login intent in a new task.
 */
package com.galsario.remote;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.multidex.MultiDex;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galsario.fulong.FlagSet;
import com.galsario.fulong.OsManager;
import com.galsario.fulong.Platform;
import com.galsario.fulong.ProductTypes;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.ssl.SslFactoryBuilder;
import com.galsario.fulong.tracking.ApiTracker;
import com.galsario.lookup.Lookup;
import com.galsario.http.ssl.SslConfig;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.bean.dao.CustomOpenHelper;
import com.galsario.remote.bean.dao.DaoMaster;
import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.crypto.CryptoFactory;
import com.galsario.remote.crypto.KeystoreCryptoFactory;
import com.galsario.remote.crypto.LegacyCryptoFactory;
import com.galsario.remote.database.migration.Migration;
import com.galsario.remote.database.migration.MigrationTask;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.flavor.FlavorPolicyBuilder;
import com.galsario.remote.flavor.PortalFlavorPolicy;
import com.galsario.remote.lookup.LookupClientImpl;
import com.galsario.remote.lookup.LookupContext;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.login2.AccountStore;
import com.galsario.remote.login2.DatabaseLookupRepository;
import com.galsario.remote.login2.DbRecordPersister;
import com.galsario.remote.login2.DefaultAccountNameTransformer;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.login2.LoginDataManager;
import com.galsario.remote.login2.PreferenceAccountStore;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ServiceController;
import com.galsario.remote.service.ServiceControllerImpl;
import com.galsario.remote.tracking.ClientInfo;
import com.galsario.remote.utils.BrandingUtils;
import com.galsario.remote.utils.EventTypeUtils;
import com.galsario.remote.utils.LegacyDbHelper;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.logupload.TaskRegistry;
import com.galsario.remote.utils.thread.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.config.MailSenderConfigurationBuilder;
import org.acra.config.ToastConfigurationBuilder;
import org.acra.data.StringFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteApp extends Application implements AppEnvironment {
    private final Logger log = LoggerFactory.getLogger("ST-Main");

    private AppPreferences preferences;
    /**
     * Set from JNILib2.setContext in onCreate and false until then.
     */
    private boolean nativeLoaded = false;
    private LoginDataManager fulongClient;
    private KeyStoreManager sdkHolder;
    /**
     * Assigned at the very end of onCreate, and isSessionActive dereferences it, so
     * isSessionActive must not be called before onCreate completes.
     */
    private RemoteActivityTracker activityCallbacks;

    private AppLinkInfo appLinkUri;
    private Intent appIntent;
    /**
     * Holds elapsedRealtime milliseconds from when appIntent was last set to non-null, or 0 after
     * it is cleared.
     */
    private long appTimestamp;

    /**
     * Filled lazily by getDataDirectory, which stays null while external storage is unavailable.
     */
    private File logDir;
    private CryptoFactory dbProvider;
    private AccountStore deviceManager;
    private final TaskRegistry sharedState = new TaskRegistry();
    private AppSettingsImpl sessionSettings;
    private ServiceControllerImpl clientService = new ServiceControllerImpl();

    private void loadNativeLibs() {
        try {
            System.loadLibrary("OpenSLES");
        } catch (UnsatisfiedLinkError e) {
            // the device doesn't have OpenSLES Support
            openSlesAvailable = false;
        }
    }

    public boolean isNativeLoaded() {
        return nativeLoaded;
    }

    /**
     * Field initializers run at construction, before onCreate calls loadNativeLibs, so a failed
     * load leaves this false.
     */
    private boolean openSlesAvailable = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here so classes in secondary dex files resolve before onCreate.
        // initAcra follows immediately, so crash reporting already covers onCreate.
        MultiDex.install(this);
        initAcra();
    }

    public KeyStoreManager getSdk() {
        return sdkHolder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.info("this:{}", this);
        // Preferences come first because initLogging reads the debug flag and later steps read the
        // proxy and backend settings.
        preferences = createPreferences();
        initLogging();
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        log.info("Application:onCreate hashcode:{}, app version:{}", hashCode(), SystemInfo.getVersionName(getApplicationContext()));
        logDeviceInfo();
        nativeLoaded = JNILib2.setContext(getBaseContext());
        loadNativeLibs();
        SystemInfo.refresh(getApplicationContext());
        OsManager.OsInfo osContext = new com.galsario.remote.command.FulongContext.FulongContextBuilder(getApplicationContext()).build();
        OsManager.getInstance().setOsInfo(osContext);

        // Migration runs synchronously here, before fulongClient and its database-backed
        // persisters are created.
        initDatabases();

        deviceManager = new PreferenceAccountStore(preferences);

        // sessionSettings has to be set before createSettings, which returns this field and
        // ignores its listener; otherwise getDeviceId below is called on null.
        sessionSettings = new AppSettingsImpl(this, preferences, null);

        // This device id is reused below as the lookup uuid, the Crashlytics key value, the
        // context's server URL and the tracking client id.
        String masterUid = createSettings(null).getDeviceId();

        LookupContext lookupContext = new LookupContext.LookupContextBuilder(getApplicationContext())
                .setProductLineCode("ste")
                .setUuid(masterUid).build();
        Lookup.getInstance().setAppInfo(lookupContext);

        // NO_WRAP keeps the Base64 value on one line; the bytes come from getBytes in the platform
        // default charset.
        FirebaseCrashlytics.getInstance().setCustomKey("u1", Base64.encodeToString(masterUid.getBytes(), Base64.NO_WRAP));

        sdkHolder = new KeyStoreManager(this);
        // The key store is loaded before the same store is handed to both SSL configurations
        // below.
        sdkHolder.load();

        SslFactoryBuilder.setKeyStore(sdkHolder.getKeyStore());
        SslConfig.setTrustStore(sdkHolder.getKeyStore());

        boolean enableProxy = preferences.isProxyEnabled();
        String proxyUser = null;
        String proxyPasswd = null;
        // Credentials are read only when the proxy is enabled; otherwise null user and password
        // are passed to every consumer below.
        if (enableProxy) {
            proxyUser = preferences.getSecurePrefs().getProxyUsername();
            proxyPasswd = preferences.getSecurePrefs().getProxyPassword();
        }
        String userAgent = preferences.getBackendUrl();
        CipherConfig cCipherConfig = null;
        try {
            // pick one of the bundled cipher configurations at random
            int cipherIdx = new Random().nextInt(StringTable.entries.length);
            // nextInt returns an index in 0 to length minus 1. Any failure, including parse
            // errors, is logged and leaves cCipherConfig null, which the builder then receives.
            cCipherConfig = new CipherConfig.CipherConfigParser()
                    .parse(StringTable.entries[cipherIdx]);
        } catch (Exception e) {
            log.warn("config fulong cipher error:\n", e);
        }
        FlagSet extFlag = new FlagSet()
                .setBit(1)
                .setBit(4)
                .setBit(5)
                .setBit(11)
                .setBit(12)
                .setBit(13)
                .setBit(17)
                .setBit(18)
                .setBit(20)
                .setBit(16);
        FulongContext.Builder builder = new FulongContext.Builder()
                .setServerUrl(masterUid)
                .setProtocolType(BrandingUtils.getBranding("STE"))
                .setAppId(SystemInfo.getDeviceName())
                .setRegion(ProductTypes.ProductEndpoint.SRC)
                .setEnvironment(ProductTypes.ProductEdition.galsario2)
                .setProxyEnabled(enableProxy)
                .setProxyCredentials(proxyUser, proxyPasswd)
                .setUserAgent(userAgent)
                .setCipherConfig(cCipherConfig)
                .setHttpConfig(extFlag);
        FulongContext fulongContext = FulongContext.getInstance(builder);
        // This single manager instance is what the session and lookup getters of this class
        // return.
        fulongClient = new LoginDataManager(this, fulongContext);

        ServerAddressFactory.ServerAddressConfig serverAddressConfig = new ServerAddressFactory.ServerAddressConfig.ServerAddressConfigBuilder().setInfraGen(50462720)
                .setProductLine("ste")
                .setEndpoint(ProductTypes.ProductEndpoint.SRC.name())
                .setVersion("3.4.9.0")
                .setPlatform(Platform.ANDROID.label)
                .setSpecialMode(preferences.isDevBackend())
                .setSpecialList(new ArrayList<String>(){{
                    add("https://lookup.vendor.example/");
                }}).build();

        // Special mode follows the dev-backend preference.
        fulongClient.setLookupConfig(serverAddressConfig);
        fulongClient.setDefaultInfraGen(50462720);

        fulongClient.setLookupPersist(new DatabaseLookupRepository(this, new DefaultAccountNameTransformer()));
        fulongClient.setRecordPersister(new DbRecordPersister(this));

        // HTTP execution
        com.galsario.fulong.http.HttpTask.setExecutor(ExecutorFactory.forType(ExecutorFactory.ExecutorType.FULONG));

        // tracking
        ApiTracker apiTracker = ApiTracker.getInstance();
        // Both this tracker and the session TrackingContext below are disabled, yet they still
        // receive the proxy credentials and the saved token.
        apiTracker.setEnabled(false);
        apiTracker.setCredentials(enableProxy, proxyUser, proxyPasswd);

        AccountItem savedAccount = fulongClient.getRecord();
        String savedToken = savedAccount != null ? savedAccount.token : null;

        // The token is null when no account record is saved.
        apiTracker.setAuthToken(savedToken);
        com.galsario.fulong.tracking.ClientInfo info = apiTracker.getClientInfo();
        info.setClientId(masterUid);
        info.setDevType("" + SystemInfo.getScreenType());
        info.setOsType(String.valueOf(Platform.ANDROID.family));
        info.setOsVersion(SystemInfo.getOsVersion());
        info.setIp(SystemInfo.getVersionName(getApplicationContext()));

        FeatureViewModel featureVM = FeatureViewModel.getInstance().setCallback(new ApiRequest.ApiRequestImpl.ApiRequestBuilder());
        featureVM.setStore(null);

        com.galsario.remote.session.tracking.TrackingContext.getInstance().setEnabled(false);
        com.galsario.remote.session.tracking.TrackingContext.getInstance().setCredentials(enableProxy, proxyUser, proxyPasswd);
        com.galsario.remote.session.tracking.TrackingContext.getInstance().setAuthToken(savedToken);

        // lookup proxy
        LookupClientImpl.enableProxyWithAuth(enableProxy, proxyUser, proxyPasswd);

        // HTTP execution
        com.galsario.remote.http.HttpClientBase.setExecutor(ExecutorFactory.forType(ExecutorFactory.ExecutorType.TRACKING));
        ClientInfo clientInfo_ = new ClientInfo().setVersion("1").setEventType(EventTypeUtils.getEventType("STE")).setEventVersion(SystemInfo.getVersionName(getApplicationContext()))
                .setOsType(String.valueOf(Platform.ANDROID.family)).setOsVersion(SystemInfo.getOsVersion()).setClientId(masterUid);
        if (!TextUtils.isEmpty("")) {
            clientInfo_.setOem("");
        }
        com.galsario.remote.session.tracking.TrackingContext.getInstance().setListener(clientInfo_);

        // Utility
        ThreadUtils.setExecutor(ExecutorFactory.forType(ExecutorFactory.ExecutorType.APP));

        // setup callback for activity switching
        activityCallbacks = new RemoteActivityTracker(fulongClient);
        // Registered last, so the tracker receives the fully configured fulongClient before any
        // activity starts.
        registerActivityLifecycleCallbacks(activityCallbacks);
    }

    private AppPreferences createPreferences() {
        AppPreferences appPreferences = new AppPreferences(this);
        LegacyCryptoFactory cryptoFactory = new LegacyCryptoFactory();
        Crypto crypto = cryptoFactory.createCrypto(this);
        // Legacy preferences are decrypted with LegacyCryptoFactory, while databases use the
        // keystore factory from getDbProvider.
        appPreferences.migrateLegacyPrefs(crypto);
        return appPreferences;
    }

    private void initDatabases() {
        ServerRoomDatabase db = ServerRoomDatabase.getDatabase(this);
        Crypto crypto = getDbProvider().createCrypto(this);
        Migration migration = null;
        // Only when a legacy database exists is a migration task built over the Room database, the
        // legacy DAO session and keystore crypto; otherwise nothing runs.
        if (LegacyDbHelper.hasLegacyDb(this)) {
            SQLiteOpenHelper openHelper = CustomOpenHelper.getInstance(this, "user_db", null);
            SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
            LegacyDbHelper legacyDb = new LegacyDbHelper(this, daoMaster.newSession());
            migration = new MigrationTask(null, db, legacyDb, crypto);
        }
        if (migration != null)
            migration.migrate(this);
    }

    @Override
    public File getDataDirectory() {
        // The directory is cached once found. A null result is not cached, so a later call tries
        // external storage again.
        if (logDir == null) {
            File ext = getExternalFilesDir(null);
            if (ext == null) {
                log.error("unable to store log file in external storage");
                return null;
            }

            logDir = new File(ext, "log/");
        }
        return logDir;
    }

    private void initAcra() {
        // Acra
        CoreConfigurationBuilder configBuilder = new CoreConfigurationBuilder()
                .withReportFormat(StringFormat.KEY_VALUE_LIST)
                .withReportContent(ReportField.REPORT_ID,
                        ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE,
                        ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
                        ReportField.BRAND, ReportField.PRODUCT, ReportField.STACK_TRACE,
                        ReportField.LOGCAT, ReportField.APPLICATION_LOG)
                .withDeleteUnapprovedReportsOnApplicationStart(false)
                .withAlsoReportToAndroidFramework(false)
                .withBuildConfigClass(StringTable.class);

        // Called from attachBaseContext, so this is normally the first call and it fills logDir.
        File logDir = getDataDirectory();
        if (logDir != null) {
            try {
                File[] files = logDir.listFiles();
                // newest log file first
                Arrays.sort(files, new Comparator() {
                    public int compare2(File f1, File f2) {
                        // Files sort newest first: f1 modified at 2000 and f2 at 1000 give diff
                        // 1000, so -1 is returned and f1 comes first.
                        long diff = f1.lastModified() - f2.lastModified();
                        if (diff > 0)
                            return -1;
                        else if (diff == 0)
                            return 0;
                        else
                            return 1;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compare2((File) o1, (File) o2);
                    }

                    @Override
                    public boolean equals(Object object) {
                        return false;
                    }
                });
                // Attaches the last 200 lines of the newest log. If listFiles returns null or the
                // directory is empty, the exception is caught below and no log file is attached.
                configBuilder.withApplicationLogFile(files[0].getAbsolutePath()).withApplicationLogFileLines(200);
            } catch (Exception e) {
                log.error("acra setApplicationLogFile error:\n", e);
            }
        }

        // Crash reports are mailed to getSupportEmail, and the user also gets a dialog asking for
        // a comment, plus a toast.
        configBuilder.withPluginConfigurations(
                new MailSenderConfigurationBuilder()
                        .withMailTo(getSupportEmail())
                        .withReportAsFile(false)
                        .withEnabled(true).build(),
                new DialogConfigurationBuilder()
                        .withPositiveButtonText(getString(R.string.crash_dialog_ok_toast))
                        .withCommentPrompt(getString(R.string.crash_dialog_comment_prompt))
                        .withResIcon(R.drawable.ic_dialog_alert_holo_light)
                        .withText(getString(R.string.crash_dialog_text))
                        .withTitle(getString(R.string.crash_dialog_title))
                        .withEnabled(true).build(),
                new ToastConfigurationBuilder()
                        .withText(getString(R.string.crash_toast_text))
                        .withEnabled(true).build());

        ACRA.init(this, configBuilder);
    }

    private void initLogging() {
        LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);

        // The root level is DEBUG in debug mode and INFO otherwise, set before the file appender
        // exists.
        root.setLevel(preferences.isDebugMode() ? Level.DEBUG : Level.INFO);

        File logDir = getDataDirectory();
        // Without external storage no file appender is added and only the level change applies.
        if (logDir == null)
            return;

        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
        fileAppender.setContext(context);
        fileAppender.setAppend(true);
        SizeAndTimeBasedRollingPolicy rollingPolicy = new SizeAndTimeBasedRollingPolicy();
        rollingPolicy.setContext(context);
        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure. Setup continues either way.
        if (!logDir.mkdirs() && !logDir.isDirectory()) {
            log.error("log directory not created");
        }
        rollingPolicy.setFileNamePattern(logDir.getAbsolutePath() + File.separator + "vendor.enterprise.%d{yyyy-MM-dd}.%i.txt");
        rollingPolicy.setMaxHistory(6);
        // 1048576 times 10 is 10485760 bytes. Within one day, the %i index increases each time a
        // file reaches that size, and six periods of history are kept.
        rollingPolicy.setMaxFileSize(new FileSize(1048576L * 10));
        rollingPolicy.setParent(fileAppender);
        // The policy needs its parent appender set before start. The appender itself starts only
        // after its encoder is set.
        rollingPolicy.start();
        fileAppender.setRollingPolicy(rollingPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // 6 letter thread name, simple class name, method name
        encoder.setPattern("%date %.-1level/%-8.-8logger [%-6.-6thread] %class{0}::%method %msg%n");
        encoder.start();

        fileAppender.setEncoder(encoder);
        fileAppender.start();

        root.addAppender(fileAppender);
    }

    private void logDeviceInfo() {

        String supported_abi[] = null;
        // SUPPORTED_ABIS exists only from API 21; below that null is logged.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            supported_abi = android.os.Build.SUPPORTED_ABIS;
        }
        log.info("[Android Device Info]:\n" +
                "Build.MANUFACTURER: [{}]\n" +
                "Build.MODEL: [{}]\n" +
                "Build.VERSION.RELEASE: [{}]\n" +
                "Build.VERSION.SDK_INT: [{}]\n" +
                "Build.PRODUCT: [{}]\n" +
                "Build.DEVICE: [{}]\n" +
                "Build.HARDWARE: [{}]\n" +
                "Build.SUPPORTED_ABIS: [{}]\n",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                Build.PRODUCT, Build.DEVICE, Build.HARDWARE, supported_abi);
    }

    @Override
    public AppSettings createSettings(SharedPreferences.OnSharedPreferenceChangeListener l) {
        return sessionSettings;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    public ActivityLifecycleListener getAccountManager() {
        // The flavor policy supplies the lifecycle listener.
        return FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getActivityLifecycleListener();
    }

    @Override
    public AccountItem getPreferenceScope() {
        return fulongClient.getRecord();
    }

    @Override
    public void initialize(Context context, boolean worker) {
        FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).initialize(context, worker);
    }

    @Override
    public ApiClientProvider getAppConfig() {
        return fulongClient;
    }

    public LookupEnvironment getLookupClient() {
        return fulongClient;
    }

    @Override
    public SessionManager getLoginDataManager() {
        return fulongClient;
    }

    public AccountStore getDeviceManager() {
        return deviceManager;
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one KeystoreCryptoFactory.
     */
    public synchronized CryptoFactory getDbProvider() {
        if (dbProvider == null) {
            dbProvider = new KeystoreCryptoFactory();
        }
        return dbProvider;
    }

    public TaskRegistry getSharedState() {
        return sharedState;
    }

    public synchronized void setAppLinkUri(AppLinkInfo uri) {
        log.info("setAppLinkUri:{}", uri);
        appLinkUri = uri;
    }

    public synchronized AppLinkInfo getAppLinkUri() {
        return appLinkUri;
    }

    public synchronized void setAppIntent(Intent intent) {
        log.info("setAppIntent from [{}] --> [{}]", this.appIntent, intent);
        appIntent = intent;
        if (intent != null) {
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
            // timestamp measures age reliably.
            appTimestamp = SystemClock.elapsedRealtime();
        } else {
            appTimestamp = 0;
        }
        log.info("setAppTimestamp --> {}", appTimestamp);
    }

    public synchronized long getAppTimestamp() { return appTimestamp; }

    public synchronized void clearSession() {
        log.trace("");

        // The link and intent are cleared before logout, and only while isSessionActive reports
        // true.
        if (isSessionActive()) {
            setAppLinkUri(null);
            setAppIntent(null);
            fulongClient.logout();
        }
    }

    public void restartLogin(boolean passive, boolean signin, boolean resetPassword) {
        log.trace("clear:{}, autoSignin:{}", passive, signin);

        // The client service started by PortalActivity.startMain is closed first. The record is
        // read before logout so its account can still be compared afterwards.
        ClientService.requestClose(this, false);
        AccountItem preferenceScope = fulongClient.getRecord();
        fulongClient.logout();

        if (passive) {
            boolean needClear = true;
            // On a passive restart the account is removed from the store unless the app link names
            // the same account. Then the link's shouldClear decides and the link is consumed. For
            // example, link account a, record account a and shouldClear false keep the account.
            if (appLinkUri != null && !TextUtils.isEmpty(appLinkUri.getAccount()) &&
                    appLinkUri.getAccount().equals(preferenceScope != null ? preferenceScope.account : null)) {
                needClear = appLinkUri.shouldClear();
                setAppLinkUri(null);
            }
            if (needClear)
                deviceManager.removeAccount(preferenceScope);
        }

        Intent main = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getLaunchIntent(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("AUTO_SIGNIN", signin);
        bundle.putBoolean("EMPTY_EMAIL_TEXT", resetPassword);
        main.putExtras(bundle);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TASK
        // removes the old task's activities.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            //Launch Portal login activity.
            startActivity(main);
        } catch (Exception e) {
            log.error("start login activity error :\n", e);
        }
    }

    @Override
    public ServiceController getServiceController() {
        return clientService;
    }

    public synchronized boolean isSessionActive() {
        // Delegates entirely to the lifecycle tracker registered in onCreate.
        return activityCallbacks.isPortalAndMainAbsent();
    }

    @Override
    public String getSupportEmail() {
        return "support-onprem@vendor.example";
    }
}

/*
 * Saves login account records into the local database. The constructor wires one
 * ComputerRepository, an optional crypto object from the application's factory and a UserViewModel
 * over both. save then reads the current session user from the application and the login mode from
 * preferences, builds one profile and hands it to the view model.
 */
package com.galsario.remote.login2;

import android.content.Context;
import android.text.TextUtils;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.crypto.CryptoFactory;
import com.galsario.remote.database.ProfileBuilder;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.database.repository.ComputerRepository;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.HashKeyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbRecordPersister implements RecordPersister {
    private final Logger logger = LoggerFactory.getLogger("ST-Persister");

    private final UserViewModel dao;
    private final ComputerRepository dbHelper;
    private final Crypto authProvider;

    private Context context;

    public DbRecordPersister(Context context) {
        // The context is kept for every later save. Its application context must be a RemoteApp,
        // or the cast here and in save throws ClassCastException.
        if (context == null) {
            throw new IllegalArgumentException("IllegalArgumentException, context should not be null");
        }
        this.context = context;

        dbHelper = new ComputerRepository(context);
        CryptoFactory fulongAuthFactory = ((RemoteApp) context.getApplicationContext()).getDbProvider();
        // With no factory the view model gets a null crypto object.
        authProvider = fulongAuthFactory != null ? fulongAuthFactory.createCrypto(context) : null;
        dao = new UserViewModel(dbHelper, authProvider);
    }

    @Override
    public void save(AccountItem aci) {
        if (aci == null) {
            return;
        }
        SessionManager sessionManager = ((RemoteApp) context.getApplicationContext()).getLoginDataManager();
        AppPreferences appPreferences = new AppPreferences(context);

        FulongVerifyJson.FulongUserJson user = sessionManager.getUser();
        // With no logged-in user the record's domain is the literal "--".
        final String domain = (user != null) ? user.getName() : "--";

        final String key = aci.password;
        // The email is lowercased before it feeds the key, so addresses that differ only in case
        // give the same key; a null email throws NullPointerException here.
        final String email = aci.email.toLowerCase();
        ProfileBuilder recoder = new ProfileBuilder(HashKeyUtils.buildHexKey(aci.remember, aci.account, email))
                .setUuid(aci.account)
                .setDomain(domain)
                .setAccount(key)
                .setAddress(email)
                .setSecure(appPreferences.getLoginMode() == 1)
                .setTimestamp(System.currentTimeMillis());
        dao.saveUser(recoder);
    }

    @Override
    public AccountItem check(AccountItem aci) {
        if (aci == null) {
            return null;
        }
        if (TextUtils.isEmpty(aci.account)) {

        }
        return null;
    }
}

/*
 * Answers account queries against a greenDAO table. query picks one lookup from the Query fields.
 * The name, name-and-domain and type lookups rebuild each row into a new account and pass it
 * through UserAccountCopier, so their codes come back decrypted. The full listing returns the
 * stored entities unchanged, and dropTable removes the whole table.
 */
package com.galsario.remote.utils;

import android.content.Context;

import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.bean.dao.UserAccountItemDao;
import com.galsario.remote.crypto.LegacyCrypto;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UserAccountLoader implements BeanQuery<UserAccount> {
    private final UserAccountItemDao dao;
    private final LegacyCrypto crypto;
    private final UserAccountCopier copier;

    public UserAccountLoader(Context context, UserAccountItemDao dao) {
        this.dao = dao;
        this.crypto = LegacyCrypto.getInstance(context);
        this.copier = new UserAccountCopier(context);
    }


    /**
     * A null field means no filter on that field; the private name and domain are still readable
     * by the enclosing loader.
     */
    public static class Query implements BeanQuery.QueryParams {
        Integer type;
        private String name;
        private String domain;
    }

    @Override
    public List<UserAccount> query(BeanQuery.QueryParams queryParams) {
        // Null params list every account, newest first.
        if (queryParams == null) {
            return queryAll();
        }
        // Any other QueryParams type fails this cast with ClassCastException.
        Query query = ((Query) queryParams);
        // Precedence is name with domain, then name alone (domain ignored), then type, and
        // otherwise all accounts.
        if (query.name != null && query.domain != null) {
            return queryByNameAndDomain(query.name, query.domain);
        } else if (query.name != null) {
            return queryByName(query.name);
        } else if (query.type != null) {
            return queryByType(query.type);

        }
        return queryAll();
    }


    private List<UserAccount> queryByName(String name) {

        // No ordering is applied here, unlike the type lookup and the full listing.
        List<UserAccount> users = dao.queryBuilder().where(UserAccountItemDao.Properties.userAccount.eq(name)).list();
        List<UserAccount> ret = new ArrayList<>();
        for (UserAccount item : users) {
            // Region is not set on the rebuilt account in this lookup, so the copy does not take
            // the row's region.
            UserAccount origin = new UserAccount.UserAccountBuilder().setEmail(item.getEmail()).setName(item.getName()).setCode(item.getCode()).setMode(item.getMode()).build();
            ret.add(copier.copyAccount(origin));
        }
        return ret;
    }

    private List<UserAccount> queryByNameAndDomain(String name, String domain) {
        // Both conditions must hold: the account name matches and the address column equals the
        // domain.
        List<UserAccount> users = dao.queryBuilder().where(
                UserAccountItemDao.Properties.userAccount.eq(name)
                , UserAccountItemDao.Properties.address.eq(domain)
        ).list();

        List<UserAccount> ret = new ArrayList<>();
        for (UserAccount item : users) {
            UserAccount origin = new UserAccount.UserAccountBuilder()
                    .setRegion(item.getRegion())
                    .setEmail(item.getEmail())
                    .setName(item.getName())
                    .setCode(item.getCode())
                    .setMode(item.getMode())
                    .build();
            ret.add(copier.copyAccount(origin));
        }
        return ret;
    }

    private List<UserAccount> queryAll() {
        // Returns the DAO rows directly, newest update first, without the copy step, so codes stay
        // as stored.
        return dao.queryBuilder().orderDesc(UserAccountItemDao.Properties.updateTime).list();
    }

    private List<UserAccount> queryByType(int type) {
        List<UserAccount> userAccounts;
        // Type 1 matches only that login mode; any other type also matches rows with no login
        // mode. For example, type 0 returns rows whose mode is 0 or null.
        if (type == 1) {
            userAccounts = dao.queryBuilder().where(UserAccountItemDao.Properties.loginMode.eq(type)).orderDesc(UserAccountItemDao.Properties.updateTime).list();

        } else {
            userAccounts = dao.queryBuilder().whereOr(
                    UserAccountItemDao.Properties.loginMode.isNull()
                    , UserAccountItemDao.Properties.loginMode.eq(type)
                    , new org.greenrobot.greendao.query.WhereCondition[0]
            ).orderDesc(UserAccountItemDao.Properties.updateTime).list();
        }

        List<UserAccount> ret = new ArrayList<>();
        for (UserAccount item : userAccounts) {
            UserAccount origin = new UserAccount.UserAccountBuilder()
                    .setRegion(item.getRegion())
                    .setEmail(item.getEmail())
                    .setName(item.getName())
                    .setCode(item.getCode())
                    .setMode(item.getMode())
                    .build();
            ret.add(copier.copyAccount(origin));
        }
        return ret;
    }


    public void dropTable() {
        // The true flag lets the drop succeed even when the table does not exist.
        UserAccountItemDao.dropTable(dao.getDatabase(), true);
    }
}

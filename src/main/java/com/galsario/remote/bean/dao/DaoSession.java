/*
 * Builds one DAO per table for a single session from the config map that DaoMaster filled. Each
 * DAO gets its own copy of its config, so the identity scope of the given type belongs only to
 * this session. Each DAO is registered under its entity class so that generic session calls can
 * find it.
 */
package com.galsario.remote.bean.dao;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.UserAccount;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding the DAOs of this schema.
 * 
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig serverBeanDaoConfig;
    private final DaoConfig userAccountItemDaoConfig;

    private final ServerBeanDao serverBeanDao;
    private final UserAccountItemDao userAccountItemDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves DaoMaster's shared template config untouched; get returns null, and this
        // line throws, for a class DaoMaster never registered.
        serverBeanDaoConfig = daoConfigMap.get(ServerBeanDao.class).clone();
        serverBeanDaoConfig.initIdentityScope(type);

        userAccountItemDaoConfig = daoConfigMap.get(UserAccountItemDao.class).clone();
        userAccountItemDaoConfig.initIdentityScope(type);

        serverBeanDao = new ServerBeanDao(serverBeanDaoConfig, this);
        userAccountItemDao = new UserAccountItemDao(userAccountItemDaoConfig, this);

        // UserAccount is mapped to UserAccountItemDao, so session calls on UserAccount go to the
        // USER_ACCOUNT_ITEM table.
        registerDao(ServerBean.class, serverBeanDao);
        registerDao(UserAccount.class, userAccountItemDao);
    }
    
    public ServerBeanDao getServerBeanDao() {
        return serverBeanDao;
    }

    public UserAccountItemDao getUserAccountItemDao() {
        return userAccountItemDao;
    }

}

/*
 * Sets up a greenDAO session over one database with a single DAO for Request entities, registered
 * so the session's generic entity calls route Request objects to it.
 */
package com.meldelix.core.net.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig requestDaoConfig;

    private final RequestDao requestDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
        daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of sharing one with other
        // sessions built from the same config map.
        requestDaoConfig = daoConfigMap.get(RequestDao.class).clone();
        requestDaoConfig.initIdentityScope(type);

        requestDao = new RequestDao(requestDaoConfig, this);

        registerDao(Request.class, requestDao);
    }
    
    public void clear() {
        requestDaoConfig.getIdentityScope().clear();
    }

    public RequestDao getRequestDao() {
        return requestDao;
    }

}

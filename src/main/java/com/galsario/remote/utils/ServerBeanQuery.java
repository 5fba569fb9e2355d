/*
 * Reads ServerBean rows through the DAO's query builder, choosing the filter and sort from an
 * optional QueryParams object. query is the single entry point. Null params return every row with
 * SortKey descending. Otherwise the fields of QueryParams choose among a name-only query, a
 * name-and-type query and a sorted name query. createTable asks the DAO to create its table on the
 * DAO's own database.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.dao.ServerBeanDao;

import java.util.List;

@Deprecated
public class ServerBeanQuery implements BeanQuery<ServerBean> {
    private final ServerBeanDao instance;

    /**
     * query reads these private fields directly, which Java allows from the enclosing class. A
     * null descending selects the unordered name-only query.
     */
    public static class QueryParams implements BeanQuery.QueryParams {
        private String name;
        private Boolean descending;
        private String type;
    }

    public ServerBeanQuery(ServerBeanDao instance) {
        this.instance = instance;
    }

    /**
     * A non-null argument must be this class's QueryParams, or the cast throws ClassCastException.
     * Branch order matters: when descending is null, type is ignored, so type filtering happens
     * only when a direction is given. Example: name "x", type "t", descending null calls
     * queryByName("x").
     */
    @Override
    public List<ServerBean> query(BeanQuery.QueryParams arg) {
        if (arg == null) {
            return queryAll();
        } else {
            QueryParams args = (QueryParams) arg;
            if (args.descending == null) {
                return queryByName(args.name);
            } else if (args.type != null) {
                return queryByNameAndType(args.name, args.type,
                    args.descending.booleanValue());
            } else {
                return queryByNameSorted(args.name, args.descending.booleanValue());
            }
        }
    }

    /**
     * A null name is replaced with "" here, in queryByNameAndType and in queryByName.
     */
    private List<ServerBean> queryByNameSorted(String name, boolean desc) {
        String nameForQuery = name != null ? name : "";
        if (desc) {
            return instance
                    .queryBuilder()
                    .where(ServerBeanDao.Properties.Name.eq(nameForQuery))
                    .orderDesc(ServerBeanDao.Properties.SortKey)
                    .list();
        } else {
            return instance
                    .queryBuilder()
                    .where(ServerBeanDao.Properties.Name.eq(nameForQuery))
                    .orderAsc(ServerBeanDao.Properties.SortKey)
                    .list();
        }
    }

    /**
     * Every row, highest SortKey first.
     */
    private List<ServerBean> queryAll() {
        return instance.queryBuilder().orderDesc(ServerBeanDao.Properties.SortKey).list();
    }

    /**
     * Name and type are both given to the same where(...) call; desc alone picks orderDesc or
     * orderAsc on SortKey.
     */
    private List<ServerBean> queryByNameAndType(String name, String type, boolean desc) {
        String nameForQuery = name != null ? name : "";
        if (desc) {
            return instance
                    .queryBuilder()
                    .where(ServerBeanDao.Properties.Name.eq(nameForQuery),
                            ServerBeanDao.Properties.Type.eq(type))
                    .orderDesc(ServerBeanDao.Properties.SortKey)
                    .list();
        } else {
            return instance
                    .queryBuilder()
                    .where(ServerBeanDao.Properties.Name.eq(nameForQuery),
                            ServerBeanDao.Properties.Type.eq(type))
                    .orderAsc(ServerBeanDao.Properties.SortKey).list();
        }
    }

    /**
     * No ordering clause is given, so rows come back in the order the store returns them.
     */
    private List<ServerBean> queryByName(String name) {
        String nameForQuery = name != null ? name : "";
        return instance.queryBuilder().where(ServerBeanDao.Properties.Name.eq(nameForQuery)).list();
    }

    @Override
    public void createTable() {
        ServerBeanDao.createTable(instance.getDatabase(),true);
    }
}

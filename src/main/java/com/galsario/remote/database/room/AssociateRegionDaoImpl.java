/*
 * Stores AssociateRegion rows in the t_associate_region table through Room, turning each entity's
 * userId, code and name into bound SQL parameters. Writes go through a prebuilt insertion adapter
 * or a shared DELETE statement, each created once in the constructor against the same RoomDatabase
 * and reused by every later call. Each public method checks the transaction state, opens its own
 * transaction, marks it successful only after the statement runs, and ends it in a finally block,
 * so a failure rolls the change back. Null strings are bound as SQL NULL, which an equality test
 * in a WHERE clause never matches.
 */
package com.galsario.remote.database.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AssociateRegionDaoImpl implements AssociateRegionDao {
    /**
     * Every adapter and shared statement below is built on this instance, and each write opens and
     * ends its transaction here.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<AssociateRegion> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<AssociateRegion> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<AssociateRegion> updateAdapter;

    public AssociateRegionDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AssociateRegion>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that conflicts with a stored row replace that row
                // instead of failing, so saving the same record twice leaves one row holding the
                // later values.
                return "INSERT OR REPLACE INTO `t_associate_region` (`userId`,`code`,`name`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AssociateRegion entity) {
                // Indexes 1 to 3 follow the column list of the INSERT text; nulls go through
                // bindNull so bindString is never handed null.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.code);
                }
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AssociateRegion>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `t_associate_region` WHERE `userId` = ? AND `code` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AssociateRegion entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.code);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AssociateRegion>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `t_associate_region` SET `userId` = ?,`code` = ?,`name` = ? WHERE `userId` = ? AND `code` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AssociateRegion entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.code);
                }
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }
                if (entity.userId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.code);
                }
            }
        };
        this.deleteAllStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String _query = "DELETE FROM t_associate_region";
                        return _query;
                    }
                };
        // Compiled once and shared by all deleteByUserId calls; only the ? is bound per call.
        this.deleteByUserIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String _query = "DELETE FROM t_associate_region WHERE userId = ?";
                        return _query;
                    }
                };
    }

    @Override
    public void insert(AssociateRegion record) {
        // Room's guard against running this blocking write inside a suspending transaction on the
        // wrong thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(record);
            // Reached only when the insert did not throw, so endTransaction commits; after an
            // exception it rolls back instead.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByUserId(String userId) {
        database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement and must be paired with release, done in
        // the finally block, so later callers can reuse it.
        final SupportSQLiteStatement _stmt =
                deleteByUserIdStatement.acquire();
        // With userId null the clause becomes userId = NULL, which is never true in SQL, so the
        // delete removes no rows.
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released after the transaction ends, even when the delete threw.
            deleteByUserIdStatement.release(_stmt);
        }
    }

    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteByUserIdStatement;
}

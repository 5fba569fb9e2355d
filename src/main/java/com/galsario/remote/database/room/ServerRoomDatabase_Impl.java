/*
 * Defines and checks the SQLite schema behind ServerRoomDatabase at version 1, and hands out its
 * DAOs. createOpenHelper wires a RoomOpenHelper delegate whose createAllTables, onValidateSchema
 * and dropAllTables each describe the same eleven tables. Editing one table therefore means
 * editing its SQL, its drop statement and its validation entry together. Once a database opens,
 * onOpen stores it in mDatabase and starts the invalidation tracker that createInvalidationTracker
 * builds over those tables. clearAllTables empties every table in one transaction, and each DAO
 * getter lazily builds and caches one implementation per database instance using double-checked
 * locking.
 */
package com.galsario.remote.database.room;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ServerRoomDatabase_Impl extends com.galsario.remote.database.room.ServerRoomDatabase {
  /**
   * Cache for the CredentialDao returned by connectionDao(); it stays null until the first call.
   * volatile lets the unlocked null check in the getter see the instance only once it is fully
   * constructed, which the double-checked locking there relies on.
   */
  private volatile com.galsario.remote.database.room.CredentialDao serverCredentialDao;

  /**
   * Cache for the RecentSessionDao built by settingDao(), which creates it as a
   * ServerResolutionDaoImpl; it uses the same lazy, volatile pattern as the other DAO fields.
   */
  private volatile com.galsario.remote.database.room.RecentSessionDao serverResolutionDao;

  /**
   * Cache for the ServerMacDao built by deviceDao().
   */
  private volatile com.galsario.remote.database.room.ServerMacDao serverMacDao;

  /**
   * Cache for the ServerDetailsDao built by listingDao().
   */
  private volatile com.galsario.remote.database.room.ServerDetailsDao addedServerDao;

  /**
   * Cache for the AddedServerDao built by commandDao().
   */
  private volatile com.galsario.remote.database.room.AddedServerDao regionDao;

  /**
   * Cache for the RegionDao built by tagDao().
   */
  private volatile com.galsario.remote.database.room.RegionDao lookupDao;

  /**
   * Cache for the LookupDao built by accountDao().
   */
  private volatile com.galsario.remote.database.room.LookupDao associateRegionDao;

  /**
   * Cache for the AssociateRegionDao built by eventDao().
   */
  private volatile com.galsario.remote.database.room.AssociateRegionDao receiptDao;

  /**
   * Cache for the IapReceiptDao built by notificationDao().
   */
  private volatile com.galsario.remote.database.room.IapReceiptDao recentServerDao;

  /**
   * Cache for the DeviceRecordDao built by itemDao(), which creates it as a ServerRecentDaoImpl.
   */
  private volatile com.galsario.remote.database.room.DeviceRecordDao featureDao;

  /**
   * Cache for the UserDao built by computerDao().
   */
  private volatile com.galsario.remote.database.room.UserDao userDao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room opens the database through. The RoomOpenHelper
   * wrapping the delegate below is the callback the SQLite layer invokes on create, upgrade and
   * open. The factory from config chooses the concrete helper, and config.name is the database
   * file name; a null name gives an in-memory database.
   */
  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1, which RoomOpenHelper compares with the stored version
    // to choose between create, migrate and plain open. The two strings after the delegate are the
    // identity hash and the legacy hash that RoomOpenHelper checks against room_master_table. The
    // first string must equal the value written by createAllTables.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new androidx.room.RoomOpenHelper.Delegate(1) {
      // Runs on a fresh database. Each statement's columns, nullability and PRIMARY KEY must match
      // what onValidateSchema expects for that table, or the next open fails validation. IF NOT
      // EXISTS turns a rerun over existing tables into a no-op rather than an error.
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Composite key (userId, uuid) allows one credential row per user and server uuid; only
        // the two key columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_server_credential` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `osDomain` TEXT, `osAcct` TEXT, `osPwd` TEXT, `securityCode` TEXT, PRIMARY KEY(`userId`, `uuid`))");
        // Uses the same (userId, uuid) key as t_server_credential, so each user and server has one
        // resolution, and here resolution itself is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_server_resolution` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `resolution` TEXT NOT NULL, PRIMARY KEY(`userId`, `uuid`))");
        // Also keyed by (userId, uuid); mac is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_server_mac` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `mac` TEXT, PRIMARY KEY(`userId`, `uuid`))");
        // The key covers all three columns, so the same host on two ports makes two rows, while
        // repeating the same user, host and port conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_added_server` (`userId` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, PRIMARY KEY(`userId`, `host`, `port`))");
        // Keyed on userId alone, so each user has at most one region row even though code is NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_region` (`userId` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, `version` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // Also keyed on userId alone, giving one lookup row per user with every column NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_lookup` (`userId` TEXT NOT NULL, `version` TEXT NOT NULL, `infraGen` INTEGER NOT NULL, `fqdn` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // Unlike t_region, this table is keyed by (userId, code), so a user can hold several
        // associated regions, one per code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_associate_region` (`userId` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`userId`, `code`))");
        // Keyed by (userId, sku), giving one receipt per user and sku; the backtick quoting lets
        // the SQL keyword transaction serve as a column name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_iap_receipt` (`userId` TEXT NOT NULL, `storeUserId` TEXT, `sku` TEXT NOT NULL, `transaction` TEXT, `purchaseToken` TEXT, `timeStamp` TEXT, `price` TEXT, `currency` TEXT, PRIMARY KEY(`userId`, `sku`))");
        // Three-part key (userId, uuid, sessionType): the same server uuid may appear once per
        // session type for a user.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_server_recent` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `sessionType` INTEGER NOT NULL, `name` TEXT, `devType` INTEGER NOT NULL, `startTimestamp` INTEGER NOT NULL, `hostname` TEXT, `resolution` TEXT, `port` INTEGER NOT NULL, `shareToken` TEXT, `shareCategory` INTEGER NOT NULL, PRIMARY KEY(`userId`, `uuid`, `sessionType`))");
        // time_left is the only nullable INTEGER column in the whole schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_feature` (`userId` TEXT NOT NULL, `feature` TEXT NOT NULL, `kind` TEXT, `time_left` INTEGER, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `feature`))");
        // Keyed on userId only, so each user has one row; sso and lastLogin are NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_user` (`userId` TEXT NOT NULL, `name` TEXT, `pwd` TEXT, `sso` INTEGER NOT NULL, `gateway` TEXT, `lastLogin` INTEGER NOT NULL, `alias` TEXT, PRIMARY KEY(`userId`))");
        // room_master_table holds a single fixed-id row whose identity_hash Room reads on later
        // opens to detect a schema that no longer matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps the table at one row. The hash written here is the same first
        // string passed to RoomOpenHelper below, and if the two differ, later opens report a
        // schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f36241435223520485d78f3789f2865')");
      }

      // Drops all eleven tables, then notifies each registered callback through
      // onDestructiveMigration. RoomOpenHelper uses this when the database is rebuilt instead of
      // migrated, and createAllTables recreates the tables afterwards. Every table created there
      // therefore needs a DROP here, or its old data would survive the rebuild.
      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Tables are dropped in the order they were created; since no foreign keys are declared,
        // the order does not affect success.
        _db.execSQL("DROP TABLE IF EXISTS `t_server_credential`");
        _db.execSQL("DROP TABLE IF EXISTS `t_server_resolution`");
        _db.execSQL("DROP TABLE IF EXISTS `t_server_mac`");
        _db.execSQL("DROP TABLE IF EXISTS `t_added_server`");
        _db.execSQL("DROP TABLE IF EXISTS `t_region`");
        _db.execSQL("DROP TABLE IF EXISTS `t_lookup`");
        _db.execSQL("DROP TABLE IF EXISTS `t_associate_region`");
        _db.execSQL("DROP TABLE IF EXISTS `t_iap_receipt`");
        _db.execSQL("DROP TABLE IF EXISTS `t_server_recent`");
        _db.execSQL("DROP TABLE IF EXISTS `t_feature`");
        _db.execSQL("DROP TABLE IF EXISTS `t_user`");
        // mCallbacks may be null when no callbacks were registered on the builder; the size is
        // read once and callbacks run in registration order.
        if (ServerRoomDatabase_Impl.this.mCallbacks != null) {
          int _size = ServerRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ServerRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new database, only to forward the event to each registered
      // callback in order.
      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (ServerRoomDatabase_Impl.this.mCallbacks != null) {
          int _size = ServerRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ServerRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every successful open, after creation, migration or validation.
      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before any user callback runs, so a
        // callback that queries or observes tables finds both ready.
        ServerRoomDatabase_Impl.this.mDatabase = _db;
        ServerRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // User callbacks run last, in registration order.
        if (ServerRoomDatabase_Impl.this.mCallbacks != null) {
          int _size = ServerRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ServerRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, DBUtil removes Room's FTS content-sync triggers, so migration steps
      // work on tables without them.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the on-disk schema table by table. For each table it builds the expected TableInfo
      // from the entity description and reads the actual one with TableInfo.read. At the first
      // mismatch it returns a failed result naming the table, its entity class and both
      // descriptions. Success is returned only after all eleven tables match, and a failed result
      // makes RoomOpenHelper refuse to open the database.
      @Override
      public androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The Column arguments are name, SQL type, NOT NULL, position in the primary key (0 when
        // not in the key) and default value; the map capacity equals the column count.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomCredential = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        // PRIMARY KEY(`userId`, `uuid`) in createAllTables gives userId position 1 and uuid
        // position 2. Reordering that key in the SQL without changing these positions would fail
        // validation.
        _columnsRoomCredential.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomCredential.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 2, null, 1));
        _columnsRoomCredential.put("osDomain", new androidx.room.util.TableInfo.Column("osDomain", "TEXT", false, 0, null, 1));
        _columnsRoomCredential.put("osAcct", new androidx.room.util.TableInfo.Column("osAcct", "TEXT", false, 0, null, 1));
        _columnsRoomCredential.put("osPwd", new androidx.room.util.TableInfo.Column("osPwd", "TEXT", false, 0, null, 1));
        _columnsRoomCredential.put("securityCode", new androidx.room.util.TableInfo.Column("securityCode", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected for this table, so both sets start empty.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomCredential = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomCredential = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomCredential = new androidx.room.util.TableInfo("t_server_credential", _columnsRoomCredential, _foreignKeysRoomCredential, _indicesRoomCredential);
        // TableInfo.read inspects SQLite's table metadata. For a missing table it yields a
        // description with no columns, which fails the equality check below.
        final androidx.room.util.TableInfo _existingRoomCredential = androidx.room.util.TableInfo.read(_db, "t_server_credential");
        if (! _infoRoomCredential.equals(_existingRoomCredential)) {
          // The message names the table and its entity class, and prints expected versus found so
          // the differing column can be spotted.
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_server_credential(com.galsario.remote.database.room.RoomCredential).\n"
                  + " Expected:\n" + _infoRoomCredential + "\n"
                  + " Found:\n" + _existingRoomCredential);
        }
        // Expected shape of t_server_resolution: three columns, all NOT NULL.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomResolution = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsRoomResolution.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomResolution.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 2, null, 1));
        // Here resolution is NOT NULL, matching createAllTables, whereas the resolution column of
        // t_server_recent is nullable.
        _columnsRoomResolution.put("resolution", new androidx.room.util.TableInfo.Column("resolution", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomResolution = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomResolution = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomResolution = new androidx.room.util.TableInfo("t_server_resolution", _columnsRoomResolution, _foreignKeysRoomResolution, _indicesRoomResolution);
        final androidx.room.util.TableInfo _existingRoomResolution = androidx.room.util.TableInfo.read(_db, "t_server_resolution");
        if (! _infoRoomResolution.equals(_existingRoomResolution)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_server_resolution(com.galsario.remote.database.room.RoomResolution).\n"
                  + " Expected:\n" + _infoRoomResolution + "\n"
                  + " Found:\n" + _existingRoomResolution);
        }
        // Expected shape of t_server_mac, with the same two-part key as the credential table.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomMac = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsRoomMac.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomMac.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 2, null, 1));
        _columnsRoomMac.put("mac", new androidx.room.util.TableInfo.Column("mac", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomMac = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomMac = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomMac = new androidx.room.util.TableInfo("t_server_mac", _columnsRoomMac, _foreignKeysRoomMac, _indicesRoomMac);
        final androidx.room.util.TableInfo _existingRoomMac = androidx.room.util.TableInfo.read(_db, "t_server_mac");
        if (! _infoRoomMac.equals(_existingRoomMac)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_server_mac(com.galsario.remote.database.room.RoomMac).\n"
                  + " Expected:\n" + _infoRoomMac + "\n"
                  + " Found:\n" + _existingRoomMac);
        }
        // Expected shape of t_added_server, whose columns are all key columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomAddedServer = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsRoomAddedServer.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomAddedServer.put("host", new androidx.room.util.TableInfo.Column("host", "TEXT", true, 2, null, 1));
        // port is INTEGER and third in the key, matching PRIMARY KEY(`userId`, `host`, `port`).
        _columnsRoomAddedServer.put("port", new androidx.room.util.TableInfo.Column("port", "INTEGER", true, 3, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomAddedServer = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomAddedServer = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomAddedServer = new androidx.room.util.TableInfo("t_added_server", _columnsRoomAddedServer, _foreignKeysRoomAddedServer, _indicesRoomAddedServer);
        final androidx.room.util.TableInfo _existingRoomAddedServer = androidx.room.util.TableInfo.read(_db, "t_added_server");
        if (! _infoRoomAddedServer.equals(_existingRoomAddedServer)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_added_server(com.galsario.remote.database.room.RoomAddedServer).\n"
                  + " Expected:\n" + _infoRoomAddedServer + "\n"
                  + " Found:\n" + _existingRoomAddedServer);
        }
        // Expected shape of t_region: five columns, with userId as the only key column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomRegion = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsRoomRegion.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        // code is NOT NULL but has key position 0, because t_region is keyed on userId alone.
        _columnsRoomRegion.put("code", new androidx.room.util.TableInfo.Column("code", "TEXT", true, 0, null, 1));
        _columnsRoomRegion.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRoomRegion.put("version", new androidx.room.util.TableInfo.Column("version", "TEXT", true, 0, null, 1));
        _columnsRoomRegion.put("json", new androidx.room.util.TableInfo.Column("json", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomRegion = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomRegion = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomRegion = new androidx.room.util.TableInfo("t_region", _columnsRoomRegion, _foreignKeysRoomRegion, _indicesRoomRegion);
        final androidx.room.util.TableInfo _existingRoomRegion = androidx.room.util.TableInfo.read(_db, "t_region");
        if (! _infoRoomRegion.equals(_existingRoomRegion)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_region(com.galsario.remote.database.room.RoomRegion).\n"
                  + " Expected:\n" + _infoRoomRegion + "\n"
                  + " Found:\n" + _existingRoomRegion);
        }
        // Expected shape of t_lookup: four columns, all NOT NULL, keyed on userId alone.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomLookup = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsRoomLookup.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomLookup.put("version", new androidx.room.util.TableInfo.Column("version", "TEXT", true, 0, null, 1));
        // infraGen is declared INTEGER NOT NULL in createAllTables, so notNull is true here.
        _columnsRoomLookup.put("infraGen", new androidx.room.util.TableInfo.Column("infraGen", "INTEGER", true, 0, null, 1));
        _columnsRoomLookup.put("fqdn", new androidx.room.util.TableInfo.Column("fqdn", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomLookup = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomLookup = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomLookup = new androidx.room.util.TableInfo("t_lookup", _columnsRoomLookup, _foreignKeysRoomLookup, _indicesRoomLookup);
        final androidx.room.util.TableInfo _existingRoomLookup = androidx.room.util.TableInfo.read(_db, "t_lookup");
        if (! _infoRoomLookup.equals(_existingRoomLookup)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_lookup(com.galsario.remote.database.room.RoomLookup).\n"
                  + " Expected:\n" + _infoRoomLookup + "\n"
                  + " Found:\n" + _existingRoomLookup);
        }
        // Expected shape of t_associate_region, whose two-part key gives code position 2.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomRegionAssociated = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsRoomRegionAssociated.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomRegionAssociated.put("code", new androidx.room.util.TableInfo.Column("code", "TEXT", true, 2, null, 1));
        _columnsRoomRegionAssociated.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomRegionAssociated = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomRegionAssociated = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomRegionAssociated = new androidx.room.util.TableInfo("t_associate_region", _columnsRoomRegionAssociated, _foreignKeysRoomRegionAssociated, _indicesRoomRegionAssociated);
        final androidx.room.util.TableInfo _existingRoomRegionAssociated = androidx.room.util.TableInfo.read(_db, "t_associate_region");
        if (! _infoRoomRegionAssociated.equals(_existingRoomRegionAssociated)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_associate_region(com.galsario.remote.database.room.RoomRegionAssociated).\n"
                  + " Expected:\n" + _infoRoomRegionAssociated + "\n"
                  + " Found:\n" + _existingRoomRegionAssociated);
        }
        // Expected shape of t_iap_receipt: eight columns, two of them in the key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomReceipt = new HashMap<String, androidx.room.util.TableInfo.Column>(8);
        _columnsRoomReceipt.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomReceipt.put("storeUserId", new androidx.room.util.TableInfo.Column("storeUserId", "TEXT", false, 0, null, 1));
        // sku is the second key column even though it is the third entry in the map; key positions
        // come from the PRIMARY KEY clause, not from column order.
        _columnsRoomReceipt.put("sku", new androidx.room.util.TableInfo.Column("sku", "TEXT", true, 2, null, 1));
        _columnsRoomReceipt.put("transaction", new androidx.room.util.TableInfo.Column("transaction", "TEXT", false, 0, null, 1));
        _columnsRoomReceipt.put("purchaseToken", new androidx.room.util.TableInfo.Column("purchaseToken", "TEXT", false, 0, null, 1));
        _columnsRoomReceipt.put("timeStamp", new androidx.room.util.TableInfo.Column("timeStamp", "TEXT", false, 0, null, 1));
        _columnsRoomReceipt.put("price", new androidx.room.util.TableInfo.Column("price", "TEXT", false, 0, null, 1));
        _columnsRoomReceipt.put("currency", new androidx.room.util.TableInfo.Column("currency", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomReceipt = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomReceipt = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomReceipt = new androidx.room.util.TableInfo("t_iap_receipt", _columnsRoomReceipt, _foreignKeysRoomReceipt, _indicesRoomReceipt);
        final androidx.room.util.TableInfo _existingRoomReceipt = androidx.room.util.TableInfo.read(_db, "t_iap_receipt");
        if (! _infoRoomReceipt.equals(_existingRoomReceipt)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_iap_receipt(com.galsario.remote.database.room.RoomReceipt).\n"
                  + " Expected:\n" + _infoRoomReceipt + "\n"
                  + " Found:\n" + _existingRoomReceipt);
        }
        // Eleven columns: the three key columns take positions 1 to 3, and the NOT NULL INTEGER
        // columns devType, startTimestamp, port and shareCategory are outside the key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomRecentServer = new HashMap<String, androidx.room.util.TableInfo.Column>(11);
        _columnsRoomRecentServer.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomRecentServer.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 2, null, 1));
        _columnsRoomRecentServer.put("sessionType", new androidx.room.util.TableInfo.Column("sessionType", "INTEGER", true, 3, null, 1));
        _columnsRoomRecentServer.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRoomRecentServer.put("devType", new androidx.room.util.TableInfo.Column("devType", "INTEGER", true, 0, null, 1));
        _columnsRoomRecentServer.put("startTimestamp", new androidx.room.util.TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, 1));
        _columnsRoomRecentServer.put("hostname", new androidx.room.util.TableInfo.Column("hostname", "TEXT", false, 0, null, 1));
        _columnsRoomRecentServer.put("resolution", new androidx.room.util.TableInfo.Column("resolution", "TEXT", false, 0, null, 1));
        _columnsRoomRecentServer.put("port", new androidx.room.util.TableInfo.Column("port", "INTEGER", true, 0, null, 1));
        _columnsRoomRecentServer.put("shareToken", new androidx.room.util.TableInfo.Column("shareToken", "TEXT", false, 0, null, 1));
        _columnsRoomRecentServer.put("shareCategory", new androidx.room.util.TableInfo.Column("shareCategory", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomRecentServer = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomRecentServer = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomRecentServer = new androidx.room.util.TableInfo("t_server_recent", _columnsRoomRecentServer, _foreignKeysRoomRecentServer, _indicesRoomRecentServer);
        final androidx.room.util.TableInfo _existingRoomRecentServer = androidx.room.util.TableInfo.read(_db, "t_server_recent");
        if (! _infoRoomRecentServer.equals(_existingRoomRecentServer)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_server_recent(com.galsario.remote.database.room.RoomRecentServer).\n"
                  + " Expected:\n" + _infoRoomRecentServer + "\n"
                  + " Found:\n" + _existingRoomRecentServer);
        }
        // Expected shape of t_feature, keyed by (userId, feature).
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomFeature = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsRoomFeature.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomFeature.put("feature", new androidx.room.util.TableInfo.Column("feature", "TEXT", true, 2, null, 1));
        _columnsRoomFeature.put("kind", new androidx.room.util.TableInfo.Column("kind", "TEXT", false, 0, null, 1));
        // time_left is a nullable INTEGER, so notNull is false here, while it is true for
        // updateTime.
        _columnsRoomFeature.put("time_left", new androidx.room.util.TableInfo.Column("time_left", "INTEGER", false, 0, null, 1));
        _columnsRoomFeature.put("updateTime", new androidx.room.util.TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomFeature = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomFeature = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomFeature = new androidx.room.util.TableInfo("t_feature", _columnsRoomFeature, _foreignKeysRoomFeature, _indicesRoomFeature);
        final androidx.room.util.TableInfo _existingRoomFeature = androidx.room.util.TableInfo.read(_db, "t_feature");
        if (! _infoRoomFeature.equals(_existingRoomFeature)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_feature(com.galsario.remote.database.room.RoomFeature).\n"
                  + " Expected:\n" + _infoRoomFeature + "\n"
                  + " Found:\n" + _existingRoomFeature);
        }
        // Expected shape of t_user: seven columns, with userId as the only key column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomUser = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsRoomUser.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsRoomUser.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRoomUser.put("pwd", new androidx.room.util.TableInfo.Column("pwd", "TEXT", false, 0, null, 1));
        // sso and lastLogin are the only NOT NULL columns in t_user outside the key.
        _columnsRoomUser.put("sso", new androidx.room.util.TableInfo.Column("sso", "INTEGER", true, 0, null, 1));
        _columnsRoomUser.put("gateway", new androidx.room.util.TableInfo.Column("gateway", "TEXT", false, 0, null, 1));
        _columnsRoomUser.put("lastLogin", new androidx.room.util.TableInfo.Column("lastLogin", "INTEGER", true, 0, null, 1));
        _columnsRoomUser.put("alias", new androidx.room.util.TableInfo.Column("alias", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomUser = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomUser = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomUser = new androidx.room.util.TableInfo("t_user", _columnsRoomUser, _foreignKeysRoomUser, _indicesRoomUser);
        final androidx.room.util.TableInfo _existingRoomUser = androidx.room.util.TableInfo.read(_db, "t_user");
        if (! _infoRoomUser.equals(_existingRoomUser)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "t_user(com.galsario.remote.database.room.RoomUser).\n"
                  + " Expected:\n" + _infoRoomUser + "\n"
                  + " Found:\n" + _existingRoomUser);
        }
        // Reached only when every table matched its expected description.
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      // No work is done after migrations.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "6f36241435223520485d78f3789f2865", "5661037a106a02cd684f0047e9a00b54");
    // Carries the context, the database name and the RoomOpenHelper callback to whichever helper
    // factory the configuration supplies.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration
        .builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder configuration, so the concrete SQLite implementation
    // is chosen outside this class.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Registers the eleven table names the tracker watches, so writes to any of them can notify
   * observers. No shadow tables or views are declared, so both maps are empty. A table left out of
   * this list would not trigger invalidation for queries that read it.
   */
  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_server_credential","t_server_resolution","t_server_mac","t_added_server","t_region","t_lookup","t_associate_region","t_iap_receipt","t_server_recent","t_feature","t_user");
  }

  /**
   * Deletes every row from all eleven tables inside one transaction, while keeping the tables
   * themselves. A call on the main thread fails the assertion before anything is touched.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // getWritableDatabase opens the database if it is not already open.
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // No foreign keys link these tables, so the order of the deletes does not matter.
      _db.execSQL("DELETE FROM `t_server_credential`");
      _db.execSQL("DELETE FROM `t_server_resolution`");
      _db.execSQL("DELETE FROM `t_server_mac`");
      _db.execSQL("DELETE FROM `t_added_server`");
      _db.execSQL("DELETE FROM `t_region`");
      _db.execSQL("DELETE FROM `t_lookup`");
      _db.execSQL("DELETE FROM `t_associate_region`");
      _db.execSQL("DELETE FROM `t_iap_receipt`");
      _db.execSQL("DELETE FROM `t_server_recent`");
      _db.execSQL("DELETE FROM `t_feature`");
      _db.execSQL("DELETE FROM `t_user`");
      // If any DELETE throws, this line is skipped and endTransaction rolls back every delete, so
      // no table is left half cleared.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint writes the write-ahead log back into the main database file; the
      // returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller was already inside an outer
      // transaction, endTransaction leaves it open and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: once the DAO is built, the unlocked read returns it without
   * contention. On first calls, threads serialize on this, and the second null check ensures only
   * one CredentialDaoImpl is created per database instance. Every getter locks the same monitor,
   * so first calls to different getters briefly wait on each other.
   */
  @Override
  public com.galsario.remote.database.room.CredentialDao connectionDao() {
    if (serverCredentialDao != null) {
      return serverCredentialDao;
    } else {
      synchronized(this) {
        // This second check runs inside the lock, so a thread that waited while another built the
        // DAO sees it and does not build another.
        if(serverCredentialDao == null) {
          serverCredentialDao = new CredentialDaoImpl(this);
        }
        // Returning inside the lock serves both the thread that created the DAO and any thread
        // that waited on it.
        return serverCredentialDao;
      }
    }
  }

  /**
   * Same pattern, returning a ServerResolutionDaoImpl typed as RecentSessionDao and cached in
   * serverResolutionDao.
   */
  @Override
  public com.galsario.remote.database.room.RecentSessionDao settingDao() {
    if (serverResolutionDao != null) {
      return serverResolutionDao;
    } else {
      synchronized(this) {
        if(serverResolutionDao == null) {
          serverResolutionDao = new ServerResolutionDaoImpl(this);
        }
        return serverResolutionDao;
      }
    }
  }

  /**
   * Same pattern; builds ServerMacDaoImpl once and caches it in serverMacDao.
   */
  @Override
  public com.galsario.remote.database.room.ServerMacDao deviceDao() {
    if (serverMacDao != null) {
      return serverMacDao;
    } else {
      synchronized(this) {
        if(serverMacDao == null) {
          serverMacDao = new ServerMacDaoImpl(this);
        }
        return serverMacDao;
      }
    }
  }

  /**
   * Same pattern; the ServerDetailsDao is cached in addedServerDao.
   */
  @Override
  public com.galsario.remote.database.room.ServerDetailsDao listingDao() {
    if (addedServerDao != null) {
      return addedServerDao;
    } else {
      synchronized(this) {
        if(addedServerDao == null) {
          addedServerDao = new ServerDetailsDaoImpl(this);
        }
        return addedServerDao;
      }
    }
  }

  /**
   * Same pattern; the AddedServerDao is cached in regionDao.
   */
  @Override
  public com.galsario.remote.database.room.AddedServerDao commandDao() {
    if (regionDao != null) {
      return regionDao;
    } else {
      synchronized(this) {
        if(regionDao == null) {
          regionDao = new AddedServerDaoImpl(this);
        }
        return regionDao;
      }
    }
  }

  /**
   * Same pattern; the RegionDao is cached in lookupDao.
   */
  @Override
  public com.galsario.remote.database.room.RegionDao tagDao() {
    if (lookupDao != null) {
      return lookupDao;
    } else {
      synchronized(this) {
        if(lookupDao == null) {
          lookupDao = new RegionDaoImpl(this);
        }
        return lookupDao;
      }
    }
  }

  /**
   * Same pattern; the LookupDao is cached in associateRegionDao.
   */
  @Override
  public com.galsario.remote.database.room.LookupDao accountDao() {
    if (associateRegionDao != null) {
      return associateRegionDao;
    } else {
      synchronized(this) {
        if(associateRegionDao == null) {
          associateRegionDao = new LookupDaoImpl(this);
        }
        return associateRegionDao;
      }
    }
  }

  /**
   * Same pattern; the AssociateRegionDao is cached in receiptDao.
   */
  @Override
  public com.galsario.remote.database.room.AssociateRegionDao eventDao() {
    if (receiptDao != null) {
      return receiptDao;
    } else {
      synchronized(this) {
        if(receiptDao == null) {
          receiptDao = new AssociateRegionDaoImpl(this);
        }
        return receiptDao;
      }
    }
  }

  /**
   * Same pattern; the IapReceiptDao is cached in recentServerDao.
   */
  @Override
  public com.galsario.remote.database.room.IapReceiptDao notificationDao() {
    if (recentServerDao != null) {
      return recentServerDao;
    } else {
      synchronized(this) {
        if(recentServerDao == null) {
          recentServerDao = new IapReceiptDaoImpl(this);
        }
        return recentServerDao;
      }
    }
  }

  /**
   * Same pattern; ServerRecentDaoImpl is returned as DeviceRecordDao and cached in featureDao.
   */
  @Override
  public com.galsario.remote.database.room.DeviceRecordDao itemDao() {
    if (featureDao != null) {
      return featureDao;
    } else {
      synchronized(this) {
        if(featureDao == null) {
          featureDao = new ServerRecentDaoImpl(this);
        }
        return featureDao;
      }
    }
  }

  /**
   * Same pattern; builds UserDaoImpl once and caches it in userDao.
   */
  @Override
  public com.galsario.remote.database.room.UserDao computerDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }
}

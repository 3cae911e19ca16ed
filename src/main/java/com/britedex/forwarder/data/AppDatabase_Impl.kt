/*
 * Gives Room the concrete database behind AppDatabase: an open delegate that creates, drops and
 * checks the two tables, an invalidation tracker over them, and DAOs built on first use. Room
 * calls createOpenDelegate when it opens the file; createAllTables runs on a new file, and onOpen
 * starts the tracker that makes the DAOs' observing flows re-emit after writes. The CREATE
 * statements must agree with the column names and order that RuleDao_Impl binds and reads.
 */
package com.britedex.forwarder.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * What Room's compiler would generate for [AppDatabase] (no annotation processing runs in this
 * build). Room finds it by name when [AppDatabase.build] asks for the database.
 */
@Suppress("UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first call to rules() and reused after it, so every caller shares one
   * RuleDao_Impl.
   */
  private val _ruleDao: Lazy<RuleDao> = lazy { RuleDao_Impl(this) }

  private val _logDao: Lazy<LogDao> = lazy { LogDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room checks the hash stored in room_master_table against these when it opens an existing
    // file, and the version 1 here must match AppDatabase's.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // simSlot and sendSimSlot are the only nullable columns; channel holds an enum name as
        // text and enabled holds 1 or 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `name` TEXT NOT NULL, `channel` TEXT NOT NULL, `target` TEXT NOT NULL, `secret` TEXT NOT NULL, `senderFilter` TEXT NOT NULL, `keywordFilter` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `simSlot` INTEGER, `sendSimSlot` INTEGER, `updatedAt` INTEGER NOT NULL)")
        // error, simSlot and parts may be NULL; every other column is NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ruleId` INTEGER NOT NULL, `ruleName` TEXT NOT NULL, `channel` TEXT NOT NULL, `sender` TEXT NOT NULL, `preview` TEXT NOT NULL, `status` TEXT NOT NULL, `error` TEXT, `createdAt` INTEGER NOT NULL, `simSlot` INTEGER, `parts` INTEGER)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single master row, holding the current hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')")
      }

      // Only the app's two tables are dropped; room_master_table stays and is rewritten when
      // createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `rules`")
        connection.execSQL("DROP TABLE IF EXISTS `logs`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Without this, writes to rules and logs would not reach the tracker, and observeAll-style
        // flows would not emit again.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // No FTS tables are declared here, so this finds no sync triggers to drop.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      /**
       * There is one schema version and no migration, so the tables are always the ones that
       * createAllTables made.
       */
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
          RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only writes to the tables named here notify observers; there are no shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "rules", "logs")
  }

  public override fun clearAllTables() {
    // Deletes every row of both tables and keeps the tables themselves.
    super.performClear(false, "rules", "logs")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // RuleDao_Impl reports an empty list, so rules need no type converters.
    _typeConvertersMap.put(RuleDao::class, RuleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LogDao::class, LogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * One schema version means no auto-migrations and no specs for them.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

  /**
   * Every call returns the same lazily built DAO.
   */
  public override fun rules(): RuleDao = _ruleDao.value

  public override fun logs(): LogDao = _logDao.value

  private companion object {
    /** Stands for the schema above; a changed schema needs a new hash and a migration. */
    const val IDENTITY_HASH: String = "britedex-forwarder-schema-1"
  }
}

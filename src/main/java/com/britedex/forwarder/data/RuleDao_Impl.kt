/*
 * Implements RuleDao with SQLite statements run through Room's connection helpers. Reads use
 * performSuspending with a read-only connection and no transaction, writes use a writer connection
 * inside a transaction, and observeAll uses createFlow so its query runs again whenever the rules
 * table is invalidated. Every SELECT hands its statement to __readRules, which turns rows into
 * ForwardRule by column name, and every prepared statement is closed in a finally block, so a
 * throwing step does not leave it open. The channel enum is stored and read back as its name text.
 */
package com.britedex.forwarder.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/** What Room's compiler would generate for [RuleDao], written as [LogDao_Impl] is. */
class RuleDao_Impl(
  __db: RoomDatabase,
) : RuleDao {
  private val __db: RoomDatabase = __db

  /**
   * Only save uses this adapter.
   */
  private val __insertAdapterOfForwardRule: EntityInsertAdapter<ForwardRule> = object : EntityInsertAdapter<ForwardRule>() {
    // An id of 0 is bound as NULL so a new rule gets a database-assigned key; an existing id
    // replaces that row.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `rules` (`id`,`uid`,`name`,`channel`,`target`,`secret`,`senderFilter`,`keywordFilter`,`enabled`,`simSlot`,`sendSimSlot`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    // Positions 1 to 12 must follow the column list in createQuery; channel goes in as its enum
    // name and enabled as 1 or 0.
    protected override fun bind(statement: SQLiteStatement, entity: ForwardRule) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.uid)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.channel.name)
      statement.bindText(5, entity.target)
      statement.bindText(6, entity.secret)
      statement.bindText(7, entity.senderFilter)
      statement.bindText(8, entity.keywordFilter)
      statement.bindLong(9, if (entity.enabled) 1L else 0L)
      // An absent SIM slot is bound as SQL NULL, not as a number.
      __bindNullableInt(statement, 10, entity.simSlot)
      __bindNullableInt(statement, 11, entity.sendSimSlot)
      statement.bindLong(12, entity.updatedAt)
    }
  }

  public override fun observeAll(): Flow<List<ForwardRule>> {
    val _sql: String = "SELECT * FROM rules ORDER BY id"
    // The table array names what triggers a rerun, so any write to rules emits the full list
    // again, even if the change touches no column in use.
    return createFlow(__db, false, arrayOf("rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readRules(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun enabled(): List<ForwardRule> {
    val _sql: String = "SELECT * FROM rules WHERE enabled = 1 ORDER BY id"
    // true then false selects a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readRules(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A writer connection inside a transaction; an id with no matching row changes nothing and does
   * not throw.
   */
  public override suspend fun setEnabled(id: Long, enabled: Boolean, updatedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE rules SET enabled = ?, updatedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, if (enabled) 1L else 0L)
      _stmt.bindLong(2, updatedAt)
      _stmt.bindLong(3, id)
      // An UPDATE returns no rows, so the result of step is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun `get`(id: Long): ForwardRule? {
    val _sql: String = "SELECT * FROM rules WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // id is the primary key, so there is at most one row; no row gives null.
        __readRules(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * insertAndReturnId returns the row id; a rule with id 0 is bound as NULL, so SQLite picks the
   * key, for example 7, and 7 comes back, while a rule with id 7 replaces row 7 and returns 7
   * again.
   */
  public override suspend fun save(rule: ForwardRule): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfForwardRule.insertAndReturnId(_connection, rule)
  }

  /**
   * Deleting an id that has no row does nothing and does not throw.
   */
  public override suspend fun delete(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM rules WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun changedSince(since: Long): List<ForwardRule> {
    val _sql: String = "SELECT * FROM rules WHERE updatedAt > ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The comparison is strict: with since 1000, a rule stamped 1001 comes back and one
        // stamped exactly 1000 does not.
        _stmt.bindLong(1, since)
        __readRules(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /** Every row of a `SELECT * FROM rules` statement; columns are looked up by name. */
  private fun __readRules(_stmt: SQLiteStatement): MutableList<ForwardRule> {
    // Indexes are looked up once, before any step; a missing column throws before a row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
    val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
    val _columnIndexOfSecret: Int = getColumnIndexOrThrow(_stmt, "secret")
    val _columnIndexOfSenderFilter: Int = getColumnIndexOrThrow(_stmt, "senderFilter")
    val _columnIndexOfKeywordFilter: Int = getColumnIndexOrThrow(_stmt, "keywordFilter")
    val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
    val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
    val _columnIndexOfSendSimSlot: Int = getColumnIndexOrThrow(_stmt, "sendSimSlot")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: MutableList<ForwardRule> = mutableListOf<ForwardRule>()
    // step returns false after the last row, so a query with no match yields an empty list.
    while (_stmt.step()) {
      // An unrecognised stored channel name throws, which fails the whole query.
      _result.add(ForwardRule(
        _stmt.getLong(_columnIndexOfId),
        _stmt.getText(_columnIndexOfUid),
        _stmt.getText(_columnIndexOfName),
        ChannelType.valueOf(_stmt.getText(_columnIndexOfChannel)),
        _stmt.getText(_columnIndexOfTarget),
        _stmt.getText(_columnIndexOfSecret),
        _stmt.getText(_columnIndexOfSenderFilter),
        _stmt.getText(_columnIndexOfKeywordFilter),
        _stmt.getLong(_columnIndexOfEnabled) != 0L,
        if (_stmt.isNull(_columnIndexOfSimSlot)) null else _stmt.getLong(_columnIndexOfSimSlot).toInt(),
        if (_stmt.isNull(_columnIndexOfSendSimSlot)) null else _stmt.getLong(_columnIndexOfSendSimSlot).toInt(),
        _stmt.getLong(_columnIndexOfUpdatedAt),
      ))
    }
    return _result
  }

  /**
   * Only the two SIM slot columns pass through here; a present slot is widened to a Long for
   * binding.
   */
  private fun __bindNullableInt(statement: SQLiteStatement, index: Int, value: Int?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindLong(index, value.toLong())
    }
  }

  public companion object {
    /** Empty because the channel column is mapped by its enum name above. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Runs each LogDao query against a Room database. Suspend methods run their SQL through
 * performSuspending, while the two observe methods wrap it in createFlow keyed on the logs table,
 * so the query runs again after writes. Every query prepares a statement, binds its parameters,
 * steps through the rows and closes the statement in a finally block. Rows become ForwardLog by
 * looking up column indexes by name. The channel and status enums are stored as their exact names
 * through private when-based converters, so no extra type converters are needed.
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

/**
 * Holds the database and one insert adapter, both set once in init and reused for every insert
 * call.
 */
@Suppress("ObjectLiteralToLambda")
class LogDao_Impl(
  __db: RoomDatabase,
) : LogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfForwardLog: EntityInsertAdapter<ForwardLog>

  init {
    this.__db = __db
    // The adapter pairs the INSERT text with its bind step, and its eleven placeholders must match
    // the bind indexes below one to one.
    this.__insertAdapterOfForwardLog = object : EntityInsertAdapter<ForwardLog>() {
      // nullif turns an id of 0 into NULL, so a new ForwardLog, whose default id is 0, gets a
      // fresh rowid while a nonzero id is stored as given; OR ABORT makes a clashing id fail with
      // an exception.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `logs` (`id`,`ruleId`,`ruleName`,`channel`,`sender`,`preview`,`status`,`error`,`createdAt`,`simSlot`,`parts`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ForwardLog) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.ruleId)
        statement.bindText(3, entity.ruleName)
        // Enums are stored as their names, so renaming a constant leaves older rows that the
        // string-to-enum converters can no longer read.
        statement.bindText(4, __ChannelType_enumToString(entity.channel))
        statement.bindText(5, entity.sender)
        statement.bindText(6, entity.preview)
        statement.bindText(7, __LogStatus_enumToString(entity.status))
        // Nullable fields bind an explicit NULL, so a missing error, SIM slot or part count reads
        // back as null.
        val _tmpError: String? = entity.error
        if (_tmpError == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpError)
        }
        statement.bindLong(9, entity.createdAt)
        val _tmpSimSlot: Int? = entity.simSlot
        if (_tmpSimSlot == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpSimSlot.toLong())
        }
        val _tmpParts: Int? = entity.parts
        if (_tmpParts == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpParts.toLong())
        }
      }
    }
  }

  /**
   * The false/true flags ask for a writable connection inside a transaction, and any constraint
   * failure from the adapter reaches the caller.
   */
  public override suspend fun insert(log: ForwardLog): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfForwardLog.insert(_connection, log)
  }

  public override fun observeRecent(): Flow<List<ForwardLog>> {
    val _sql: String = "SELECT * FROM logs ORDER BY createdAt DESC LIMIT 300"
    // Listening on the logs table makes the flow rerun this query and emit a new list after each
    // insert, trim or clear, with at most 300 rows, newest createdAt first.
    return createFlow(__db, false, arrayOf("logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes come from column names, so the order of SELECT * does not matter, but a missing
        // column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "ruleId")
        val _columnIndexOfRuleName: Int = getColumnIndexOrThrow(_stmt, "ruleName")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "preview")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
        val _columnIndexOfParts: Int = getColumnIndexOrThrow(_stmt, "parts")
        val _result: MutableList<ForwardLog> = mutableListOf<ForwardLog>()
        while (_stmt.step()) {
          val _item: ForwardLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRuleId: Long
          _tmpRuleId = _stmt.getLong(_columnIndexOfRuleId)
          val _tmpRuleName: String
          _tmpRuleName = _stmt.getText(_columnIndexOfRuleName)
          val _tmpChannel: ChannelType
          // Text that matches no constant throws IllegalArgumentException, which fails the whole
          // query or flow instead of skipping the row.
          _tmpChannel = __ChannelType_stringToEnum(_stmt.getText(_columnIndexOfChannel))
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpPreview: String
          _tmpPreview = _stmt.getText(_columnIndexOfPreview)
          val _tmpStatus: LogStatus
          _tmpStatus = __LogStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          // isNull is checked first so that a NULL column becomes Kotlin null rather than whatever
          // the getter returns for it.
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSimSlot: Int?
          if (_stmt.isNull(_columnIndexOfSimSlot)) {
            _tmpSimSlot = null
          } else {
            _tmpSimSlot = _stmt.getLong(_columnIndexOfSimSlot).toInt()
          }
          val _tmpParts: Int?
          if (_stmt.isNull(_columnIndexOfParts)) {
            _tmpParts = null
          } else {
            _tmpParts = _stmt.getLong(_columnIndexOfParts).toInt()
          }
          // Arguments follow the ForwardLog constructor order, so a new field needs this call, the
          // column lookups and the insert changed together.
          _item = ForwardLog(_tmpId,_tmpRuleId,_tmpRuleName,_tmpChannel,_tmpSender,_tmpPreview,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpSimSlot,_tmpParts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs read-only without a transaction and counts SENT rows with createdAt at or after since;
   * for example, since = now - 3_600_000 counts the last hour's sends.
   */
  public override suspend fun sentSince(since: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM logs WHERE status = 'SENT' AND createdAt >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, since)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so this returns 0 in that case.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count as sentSince, recomputed on each change to logs. since is fixed for the whole life
   * of the flow, so a moving window needs a new flow.
   */
  public override fun observeSentSince(since: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM logs WHERE status = 'SENT' AND createdAt >= ?"
    return createFlow(__db, false, arrayOf("logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, since)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Pages in ascending id order, up to 200 rows at a time: pass 0 first, then the largest id
   * returned. For example, ids 1 to 250 come back as 1–200 and then 201–250, and an empty list
   * means no rows are left.
   */
  public override suspend fun since(afterId: Long): List<ForwardLog> {
    val _sql: String = "SELECT * FROM logs WHERE id > ? ORDER BY id LIMIT 200"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, afterId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "ruleId")
        val _columnIndexOfRuleName: Int = getColumnIndexOrThrow(_stmt, "ruleName")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "preview")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
        val _columnIndexOfParts: Int = getColumnIndexOrThrow(_stmt, "parts")
        val _result: MutableList<ForwardLog> = mutableListOf<ForwardLog>()
        while (_stmt.step()) {
          val _item: ForwardLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRuleId: Long
          _tmpRuleId = _stmt.getLong(_columnIndexOfRuleId)
          val _tmpRuleName: String
          _tmpRuleName = _stmt.getText(_columnIndexOfRuleName)
          val _tmpChannel: ChannelType
          _tmpChannel = __ChannelType_stringToEnum(_stmt.getText(_columnIndexOfChannel))
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpPreview: String
          _tmpPreview = _stmt.getText(_columnIndexOfPreview)
          val _tmpStatus: LogStatus
          _tmpStatus = __LogStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSimSlot: Int?
          if (_stmt.isNull(_columnIndexOfSimSlot)) {
            _tmpSimSlot = null
          } else {
            _tmpSimSlot = _stmt.getLong(_columnIndexOfSimSlot).toInt()
          }
          val _tmpParts: Int?
          if (_stmt.isNull(_columnIndexOfParts)) {
            _tmpParts = null
          } else {
            _tmpParts = _stmt.getLong(_columnIndexOfParts).toInt()
          }
          _item = ForwardLog(_tmpId,_tmpRuleId,_tmpRuleName,_tmpChannel,_tmpSender,_tmpPreview,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpSimSlot,_tmpParts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row outside the 500 newest by createdAt; rows that share the createdAt at the
   * cut may be kept or dropped.
   */
  public override suspend fun trim(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM logs WHERE id NOT IN (SELECT id FROM logs ORDER BY createdAt DESC LIMIT 500)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes all rows, so observers of logs then get an empty list and a zero count.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM logs"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This when has no else, so a new ChannelType constant will not compile until it gets a name
   * here.
   */
  private fun __ChannelType_enumToString(_value: ChannelType): String = when (_value) {
    ChannelType.SMS -> "SMS"
    ChannelType.INTL_SMS -> "INTL_SMS"
    ChannelType.EMAIL -> "EMAIL"
    ChannelType.TELEGRAM -> "TELEGRAM"
    ChannelType.SLACK -> "SLACK"
    ChannelType.DISCORD -> "DISCORD"
    ChannelType.WEBHOOK -> "WEBHOOK"
    ChannelType.INTEGRATION -> "INTEGRATION"
  }

  /**
   * The SQL in sentSince and observeSentSince matches the literal 'SENT', so the counts depend on
   * this text.
   */
  private fun __LogStatus_enumToString(_value: LogStatus): String = when (_value) {
    LogStatus.SENT -> "SENT"
    LogStatus.FAILED -> "FAILED"
  }

  /**
   * This when has an else, so a new constant compiles without a branch here, and its rows then
   * throw when read.
   */
  private fun __ChannelType_stringToEnum(_value: String): ChannelType = when (_value) {
    "SMS" -> ChannelType.SMS
    "INTL_SMS" -> ChannelType.INTL_SMS
    "EMAIL" -> ChannelType.EMAIL
    "TELEGRAM" -> ChannelType.TELEGRAM
    "SLACK" -> ChannelType.SLACK
    "DISCORD" -> ChannelType.DISCORD
    "WEBHOOK" -> ChannelType.WEBHOOK
    "INTEGRATION" -> ChannelType.INTEGRATION
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  private fun __LogStatus_stringToEnum(_value: String): LogStatus = when (_value) {
    "SENT" -> LogStatus.SENT
    "FAILED" -> LogStatus.FAILED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Returns an empty list because the enum converters above are private to this class.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

package com.britedex.forwarder.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RuleDao {
    /** Oldest first, re-emitted whenever the rules change. */
    @Query("SELECT * FROM rules ORDER BY id") fun observeAll(): Flow<List<ForwardRule>>

    /** Oldest first: a free plan forwards by the first of them only. */
    @Query("SELECT * FROM rules WHERE enabled = 1 ORDER BY id") suspend fun enabled(): List<ForwardRule>

    /** Also stamps [updatedAt], so that sync pushes the change. */
    @Query("UPDATE rules SET enabled = :enabled, updatedAt = :updatedAt WHERE id = :id")
    suspend fun setEnabled(id: Long, enabled: Boolean, updatedAt: Long = System.currentTimeMillis())

    @Query("SELECT * FROM rules WHERE id = :id") suspend fun get(id: Long): ForwardRule?

    /** Inserts a new rule (id 0) or replaces the one with the same id; returns its id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun save(rule: ForwardRule): Long

    @Query("DELETE FROM rules WHERE id = :id") suspend fun delete(id: Long)

    /** Rules changed after [since], for sync. */
    @Query("SELECT * FROM rules WHERE updatedAt > :since ORDER BY id")
    suspend fun changedSince(since: Long): List<ForwardRule>
}

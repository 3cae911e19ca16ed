/*
 * Declares the Room queries on the logs table: insert one row, read or watch the newest rows,
 * count SENT rows since a time, page by id, and trim or clear. Only the two Flow methods keep
 * emitting; the rest suspend.
 */
package com.britedex.forwarder.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LogDao {
    @Insert suspend fun insert(log: ForwardLog)
    @Query("SELECT * FROM logs ORDER BY createdAt DESC LIMIT 300") fun observeRecent(): Flow<List<ForwardLog>>
    @Query("SELECT COUNT(*) FROM logs WHERE status = 'SENT' AND createdAt >= :since") suspend fun sentSince(since: Long): Int

    /** Same count as [sentSince], re-emitted whenever the logs table changes. */
    @Query("SELECT COUNT(*) FROM logs WHERE status = 'SENT' AND createdAt >= :since")
    fun observeSentSince(since: Long): Flow<Int>

    /** Logs newer than [afterId], oldest-first. */
    @Query("SELECT * FROM logs WHERE id > :afterId ORDER BY id LIMIT 200")
    suspend fun since(afterId: Long): List<ForwardLog>

    /**
     * Keeps only the 500 newest rows by createdAt, so observeRecent's 300 are among those kept.
     */
    @Query("DELETE FROM logs WHERE id NOT IN (SELECT id FROM logs ORDER BY createdAt DESC LIMIT 500)") suspend fun trim()
    @Query("DELETE FROM logs") suspend fun clear()
}

/*
 * Declares the Room database over the rules and logs tables, schema version 1, and opens it from a
 * file named forwarder.db.
 */
package com.britedex.forwarder.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ForwardRule::class, ForwardLog::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun rules(): RuleDao
    abstract fun logs(): LogDao

    companion object {
        /**
         * Taking the application context keeps the database from holding an activity.
         */
        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "forwarder.db").build()
    }
}

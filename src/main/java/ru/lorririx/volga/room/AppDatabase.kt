/*
 * Room database base class that exposes nine DAO getters. Being abstract, their bodies come from
 * Room's generated subclass, and callers reach stored data only through these DAOs.
 */
package ru.lorririx.volga.room

import androidx.room.RoomDatabase

import dao.Dao1
import dao.Dao2
import dao.Dao3
import dao.Dao4
import dao.Dao5
import dao.Dao6
import dao.Dao7
import dao.Dao8
import dao.Dao9

abstract class AppDatabase : RoomDatabase() {
    abstract fun getDao1(): Dao1
    abstract fun getDao2(): Dao2
    abstract fun getDao3(): Dao3
    abstract fun getDao4(): Dao4
    abstract fun getDao5(): Dao5
    abstract fun getDao6(): Dao6
    abstract fun getDao7(): Dao7
    abstract fun getDao8(): Dao8
    abstract fun getDao9(): Dao9
}

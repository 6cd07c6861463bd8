package dao

import androidx.room.Dao

/** A data access object of [ru.lorririx.volga.room.AppDatabase]; it declares no queries. */
@Dao
interface Dao6

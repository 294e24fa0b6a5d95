/*
 * Room queries on the im_user_info table keyed by uid; query returns null when no row matches, and
 * insert replaces any row whose uid already exists.
 */
package com.gj.basemodule.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.gj.basemodule.db.model.IMUserInfo;

@Dao
public interface IMUserInfoDao {
    @Query("SELECT * FROM im_user_info WHERE uid = :uid")
    IMUserInfo query(String uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(IMUserInfo... infos);

    @Update
    void update(IMUserInfo info);

    @Query("DELETE FROM im_user_info WHERE uid = :uid")
    void delete(String uid);
}

/*
 * Room access to the storage table: it inserts rows and finds one by file id and type.
 */
package iamm.com.ssm.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface StorageDao {
    @Insert
    void insertAll(StorageModel... files);

    /**
     * Gives null when no row matches; nothing makes the id and type pair unique, so LIMIT 1 picks
     * one row when the same file was recorded more than once.
     */
    @Query("SELECT * FROM storage WHERE file_id = :id AND type = :type LIMIT 1")
    StorageModel findByID(String id, String type);
}

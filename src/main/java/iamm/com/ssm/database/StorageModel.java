/*
 * Room row for the storage table, written by DownloaderIntent after a download and found again by
 * StorageDao.findByID through its file id and type.
 */
package iamm.com.ssm.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A file downloaded from the server: what it is, where it lies and its MIME type. */
@Entity(tableName = "storage")
public class StorageModel {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * Stored as text, so DownloaderIntent's int id is turned into a string such as "42", and a
     * lookup must pass the same text.
     */
    @ColumnInfo(name = "file_id")
    public String fileId;
    @ColumnInfo(name = "type")
    public String type;
    @ColumnInfo(name = "location")
    public String storageLocation;
    /**
     * The response's content type as text, which is the word "null" when the server sent none.
     */
    @ColumnInfo(name = "file_type")
    public String fileType;

    public String getStorageLocation() {
        return storageLocation;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStorageLocation(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}

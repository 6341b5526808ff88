/*
 * The app's Room database holding the payment and storage tables, opened once per process through
 * getInstance.
 */
package iamm.com.ssm.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {PaymentModel.class, StorageModel.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract PaymentDao paymentDao();

    public abstract StorageDao storageDao();

    // synchronized so two threads on first use cannot build two databases; the application context
    // keeps the singleton from holding an activity. Room rejects queries on the main thread by
    // default, so callers run on a worker thread.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "ssm.db").build();
        }
        return instance;
    }
}

/*
 * Room access to the payment table, which only inserts rows.
 */
package iamm.com.ssm.database;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface PaymentDao {
    @Insert
    void insertAll(PaymentModel... payments);
}

/*
 * Room row for the payment table: one payment report each, with fields Room reads and writes
 * directly and a key Room assigns.
 */
package iamm.com.ssm.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A payment report that the server did not take, kept on the device. */
@Entity(tableName = "payment")
public class PaymentModel {
    /**
     * Left at 0 so Room assigns a new key on insert; autoGenerate treats 0 as unset.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "pay_user_id")
    public int pay_user_id;
    @ColumnInfo(name = "transaction_id")
    public String transaction_id;
    @ColumnInfo(name = "response")
    public String response;
    @ColumnInfo(name = "last_update")
    public String last_update;

    public void setPay_user_id(int pay_user_id) {
        this.pay_user_id = pay_user_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }
}

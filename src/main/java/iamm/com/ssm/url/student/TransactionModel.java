/*
 * Read-only Gson shape of the server's answer to a transaction request; every field is text, the
 * amount included, and there are only getters.
 */
package iamm.com.ssm.url.student;

import com.google.gson.annotations.SerializedName;

/** A transaction id that the server issued for a payment, with the payer's contact. */
public class TransactionModel {
    @SerializedName("success")
    private String success;
    @SerializedName("transaction_id")
    private String transactionId;
    /**
     * Text, unlike FeeModel's float amounts, so any sum needs it parsed first.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("email")
    private String email;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("reference_id")
    private String referenceId;

    public String getSuccess() {
        return success;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAmount() {
        return amount;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReferenceId() {
        return referenceId;
    }
}

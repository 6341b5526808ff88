/*
 * Gson shape of a student's fee record. The lists start empty, so a record whose JSON lacks
 * "fees", "discount" or "payments" still gives an empty list, and PaymentAdapter can loop over
 * them with no null checks. Amounts are floats, so sums of them carry float rounding.
 */
package iamm.com.ssm.url.student;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A student's fee record: fee heads, discounts, the late fee and the payments made. */
public class FeeModel {
    @SerializedName("fees")
    private List<Amount> fees = new ArrayList<>();
    @SerializedName("discount")
    private List<Amount> discount = new ArrayList<>();
    /**
     * A missing "late_fee" reads as 0.
     */
    @SerializedName("late_fee")
    private float lateFee;
    @SerializedName("payments")
    private List<Payment> payments = new ArrayList<>();

    public List<Amount> getFees() {
        return fees;
    }

    public List<Amount> getDiscount() {
        return discount;
    }

    public float getLateFee() {
        return lateFee;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    /** A fee head or a discount. */
    public static class Amount {
        @SerializedName("name")
        private String name;
        @SerializedName("amount")
        private float amount;

        public String getName() {
            return name;
        }

        public float getAmount() {
            return amount;
        }
    }

    /**
     * One payment made; its id is what a row tap sends to ask for the receipt.
     */
    public static class Payment {
        @SerializedName("id")
        private int id;
        @SerializedName("amount")
        private float amount;
        @SerializedName("date")
        private String date;

        public int getId() {
            return id;
        }

        public float getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }
    }
}

/*
 * Stand-in for the Paynimo payment gateway's Checkout (the gateway is not served by any package
 * registry): the request that the app fills, and the answer that PaymentModesActivity puts in it.
 * Only the members that the app calls.
 */
package com.paynimo.android.payment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Checkout implements Serializable {
    private final MerchantRequestPayload merchantRequestPayload = new MerchantRequestPayload();
    private final MerchantResponsePayload merchantResponsePayload = new MerchantResponsePayload();

    public MerchantRequestPayload getMerchantRequestPayload() { return merchantRequestPayload; }
    public MerchantResponsePayload getMerchantResponsePayload() { return merchantResponsePayload; }
    public void setMerchantIdentifier(String id) { merchantRequestPayload.merchantIdentifier = id; }
    public void setTransactionIdentifier(String id) { merchantRequestPayload.transaction.identifier = id; }
    public void setTransactionReference(String reference) { merchantRequestPayload.transaction.reference = reference; }
    public void setTransactionType(String type) { merchantRequestPayload.transaction.type = type; }
    public void setTransactionSubType(String subType) { merchantRequestPayload.transaction.subType = subType; }
    public void setTransactionCurrency(String currency) { merchantRequestPayload.transaction.currency = currency; }
    public void setTransactionAmount(String amount) { merchantRequestPayload.transaction.amount = amount; }
    public void setTransactionDateTime(String dateTime) { merchantRequestPayload.transaction.dateTime = dateTime; }
    public void setConsumerIdentifier(String id) { merchantRequestPayload.consumerIdentifier = id; }
    public void setConsumerEmailID(String email) { merchantRequestPayload.consumerEmailID = email; }
    public void setConsumerMobileNumber(String mobile) { merchantRequestPayload.consumerMobileNumber = mobile; }
    public void setConsumerAccountNo(String accountNo) { merchantRequestPayload.consumerAccountNo = accountNo; }

    public void addCartItem(String identifier, String amount, String surcharge, String discount,
                            String sku, String reference, String description, String description2) {
        merchantRequestPayload.cartItems.add(new String[]{identifier, amount, surcharge, discount,
                sku, reference, description, description2});
    }

    public static class MerchantRequestPayload implements Serializable {
        public String merchantIdentifier, consumerIdentifier, consumerEmailID, consumerMobileNumber, consumerAccountNo;
        public final Transaction transaction = new Transaction();
        public final List<String[]> cartItems = new ArrayList<>();

        public Transaction getTransaction() { return transaction; }
    }

    public static class Transaction implements Serializable {
        public String identifier, reference, type, subType, currency, amount, dateTime;

        public String getType() { return type; }
        public String getSubType() { return subType; }
    }

    public static class MerchantResponsePayload implements Serializable {
        public String merchantTransactionIdentifier;
        public final PaymentMethod paymentMethod = new PaymentMethod();

        public String getMerchantTransactionIdentifier() { return merchantTransactionIdentifier; }
        public PaymentMethod getPaymentMethod() { return paymentMethod; }
    }

    public static class PaymentMethod implements Serializable {
        public String bankSelectionCode = "", instrumentAliasName = "";
        public final PaymentTransaction paymentTransaction = new PaymentTransaction();

        public String getBankSelectionCode() { return bankSelectionCode; }
        public String getInstrumentAliasName() { return instrumentAliasName; }
        public PaymentTransaction getPaymentTransaction() { return paymentTransaction; }
    }

    /** The gateway's answer: status code 0300 is paid. */
    public static class PaymentTransaction implements Serializable {
        public String statusCode, statusMessage, errorMessage, amount, dateTime;
        public String identifier = "", bankReferenceIdentifier = "", refundIdentifier = "", balanceAmount = "";
        public final Instruction instruction = new Instruction();

        public String getStatusCode() { return statusCode; }
        public String getStatusMessage() { return statusMessage; }
        public String getErrorMessage() { return errorMessage; }
        public String getAmount() { return amount; }
        public String getDateTime() { return dateTime; }
        public String getIdentifier() { return identifier; }
        public String getBankReferenceIdentifier() { return bankReferenceIdentifier; }
        public String getRefundIdentifier() { return refundIdentifier; }
        public String getBalanceAmount() { return balanceAmount; }
        public Instruction getInstruction() { return instruction; }
    }

    /** A standing instruction (mandate); none is ever set up here. */
    public static class Instruction implements Serializable {
        public String id = "", statusCode = "", errorcode = "";

        public String getId() { return id; }
        public String getStatusCode() { return statusCode; }
        public String getErrorcode() { return errorcode; }
    }
}

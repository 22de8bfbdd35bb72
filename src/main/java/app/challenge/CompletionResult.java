/*
 * Stores a challenge's SDK transaction id and status in final fields and returns them unchanged
 * through the CompletionEvent getters.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;

public class CompletionResult implements CompletionEvent {

    public final String transactionId;
    public final String transactionStatus;

    public CompletionResult(String transactionId, String transactionStatus) {
        this.transactionId = transactionId;
        this.transactionStatus = transactionStatus;
    }

    @Override
    public String getSDKTransactionID() {
        return transactionId;
    }

    @Override
    public String getTransactionStatus() {
        return transactionStatus;
    }
}

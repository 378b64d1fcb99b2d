// Stand-in for the 17bullets offerwall SDK's TransactionObj (a proprietary ad SDK, not served):
// a completed offer the service credits to the user.
package com.seventeenbullets.offerwall;

public class TransactionObj {
    public String transactionId;
    public int money;

    @Override
    public String toString() {
        return "TransactionObj{" + transactionId + ", money=" + money + "}";
    }
}

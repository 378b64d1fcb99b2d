// Stand-in for the 17bullets offerwall SDK's OfferListNotifier (a proprietary ad SDK, not
// served): the answer to OfferManager.getOfferList.
package com.seventeenbullets.offerwall;

import java.util.ArrayList;

public interface OfferListNotifier {
    void getOfferListResponse(ArrayList<OfferObj> offers, ArrayList<TransactionObj> transactions);
    void getOfferListResponseFailed(String error);
}

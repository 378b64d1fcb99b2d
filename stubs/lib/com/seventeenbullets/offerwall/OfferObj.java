// Stand-in for the 17bullets offerwall SDK's OfferObj (a proprietary ad SDK, not served): one
// offer as the service describes it.
package com.seventeenbullets.offerwall;

public class OfferObj {
    public int amount;
    public String appURL;
    public String buttonText;
    public String cost;
    public String description;
    public String iconURL;
    public int maxTimesToDisplay;
    public String name;
    public String terms;
    public String windowTitle;

    @Override
    public String toString() {
        return "OfferObj{" + name + ", " + appURL + ", amount=" + amount + "}";
    }
}

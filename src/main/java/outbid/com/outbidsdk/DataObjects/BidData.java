package outbid.com.outbidsdk.DataObjects;

/**
 * A bid reply: the bid value sent as DFP targeting, and the fallback network string.
 */
public class BidData {
    private String bid_value;
    private String fallBackNetwork;

    public String getBid_value() {
        return bid_value;
    }

    public void setBid_value(String bid_value) {
        this.bid_value = bid_value;
    }

    public void setFallBackNetwork(String fallBackNetwork) {
        this.fallBackNetwork = fallBackNetwork;
    }
}

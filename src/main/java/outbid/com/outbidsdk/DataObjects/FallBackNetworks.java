package outbid.com.outbidsdk.DataObjects;

import java.util.ArrayList;

/**
 * The networks to try in turn, and the index of the one to try now.
 */
public class FallBackNetworks {
    private ArrayList<String> networks = new ArrayList<>();
    private int index = 0;

    public ArrayList<String> getNetworks() {
        return networks;
    }

    /**
     * Null once the index is past the end of the list.
     */
    public String getCurrentNetwork() {
        if (index < networks.size()) {
            return networks.get(index);
        }
        return null;
    }

    public void incrementIndex() {
        index++;
    }
}

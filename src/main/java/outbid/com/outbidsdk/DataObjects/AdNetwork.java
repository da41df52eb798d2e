package outbid.com.outbidsdk.DataObjects;

import java.util.ArrayList;

/**
 * An ad SDK, known by the class names it ships.
 */
public class AdNetwork {
    private String name;
    private ArrayList<String> sdkClasses = new ArrayList<>();

    public AdNetwork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getSdkClasses() {
        return sdkClasses;
    }

    /**
     * True when every listed class loads in this app.
     */
    public boolean checkIfClassesExistInApp() {
        for (String className : sdkClasses) {
            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}

package leg.bc.models;

/**
 * An ad setting from remote config, such as {"x":3,"adUnit":"ca-app-pub-..."}.
 */
public class DataFirebase {
    private long x;
    private String adUnit;

    public long getX() {
        return x;
    }

    public String getAdUnit() {
        return adUnit;
    }
}

package leg.bc.models;

/**
 * One stored reordering response entry, {"data":"word"}.
 */
public class Result {
    private String data;

    public String getData() {
        return data;
    }
}

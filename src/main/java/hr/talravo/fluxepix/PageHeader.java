package hr.talravo.fluxepix;

public class PageHeader {
    public String id = "";
    public String title = "";

    private String key = "";

    /**
     * An empty key marks a page that is always unlocked.
     */
    public String key() {
        if( key == null )
            key = "";

        return key;
    }
}

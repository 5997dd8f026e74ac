/*
 * A map place for a page, whose readResolve replaces null text fields with empty strings; zoom
 * defaults to 15.
 */
package hr.talravo.fluxepix;

public class Location {
    public String latlng = "";
    public String bearing = "";
    public int zoom = 15;
    public String title = "";

    public Location readResolve() {
        if( latlng == null )
            latlng = "";

        if( bearing == null )
            bearing = "";

        if( title == null )
            title = "";

        return this;
    }
}

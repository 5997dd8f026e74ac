/*
 * Text fields of one pack page, plus an optional map location.
 */
package hr.talravo.fluxepix;

public class Page {
    public String title;
    public String content;
    public String description;
    public String wiki;
    public String link;
    public Location location;
}

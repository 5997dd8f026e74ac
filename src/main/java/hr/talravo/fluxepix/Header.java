/*
 * Holds a card header's texts, a location and a shape, exposing only the title through SparkCard's
 * string lookup.
 */
package hr.talravo.fluxepix;

import hr.talravo.flux.style.FluxShape;
import hr.talravo.xsparkles.SparkCard;

public class Header implements SparkCard {
    public String title = "";
    public String publisher = "";
    public String copyright = "";
    public String subtitle = "";
    public Location center;
    public FluxShape editionsItemShape;

    @Override
    public int getInteger( String key ) {
        // Every key yields zero.
        return 0;
    }

    @Override
    public String getString( String key ) {
        switch( key ) {
            case "title":
                return title;
        }
        return null;
    }
}

package hr.talravo.fluxepix;

import hr.talravo.flux.base.FluxMenuItem;
import hr.talravo.flux.style.FluxShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Cover {
    public List<FluxMenuItem> menu = new ArrayList<>();

    /**
     * Menu item backgrounds by name; a menu item's bg names one of these.
     */
    public HashMap<String, FluxShape> shapes = new HashMap<>();

    public Cover readResolve() {
        if( menu == null )
            menu = new ArrayList<>();

        if( shapes == null )
            shapes = new HashMap<>();

        return this;
    }
}

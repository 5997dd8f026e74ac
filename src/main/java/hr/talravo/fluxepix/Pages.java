package hr.talravo.fluxepix;

import java.util.ArrayList;
import java.util.List;

public class Pages {
    public List<PageHeader> pageHeaders = new ArrayList<>();

    /**
     * Counted at run time against the unlocks, never read from the pack.
     */
    public transient int lockedImages = 0;

    public Pages readResolve() {
        if( pageHeaders == null )
            pageHeaders = new ArrayList<>();

        return this;
    }
}

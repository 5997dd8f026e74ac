/*
 * Registers two named Horizon events, gmap and panorama, whose performers pass the Flux.Action to
 * ReaderModule to open a map or a panorama.
 */
package hr.talravo.xflux;

import android.content.Context;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.xspark.horizon.Horizon;

/**
 * Performers for the commands of Flux actions, dispatched by name with the Flux.Action as the
 * event (FluxViewAssembler).
 */
public class FluxHorizon {

    public static abstract class ActionPerformer implements Horizon.Performer<Flux.Action> {
        /**
         * Only a Flux.Action passes check, so these performers are never given another kind of
         * event object.
         */
        public boolean check(Object object) { return (object instanceof Flux.Action); }
    }

    public static void registerAll() {
        Horizon.registerEvent("gmap", new ActionPerformer() {
            @Override
            public boolean perform(Context context, Object target, Flux.Action action) {
                ReaderModule.instance.openMap(context, action);
                // Returning true reports the event as handled; target is not used.
                return true;
            }
        });

        Horizon.registerEvent("panorama", new ActionPerformer() {
            @Override
            public boolean perform(Context context, Object target, Flux.Action action) {
                ReaderModule.instance.openPanorama(context, action);
                return true;
            }
        });
    }
}

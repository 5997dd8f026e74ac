/*
 * Live wallpaper service that calls AppData.init after the base onCreate and adds one
 * EpixRenderer, bound to this service and the engine, to each engine it initializes.
 */
package com.velradex.epix;

import hr.talravo.epixw.EpixRenderer;
import hr.talravo.epixw.ePixWallpaperService;

public class velraDexWallpaperService extends ePixWallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();
        AppData.init(this);
    }

    /**
     * Initializing the engine.
     * @param engine The engine to initialize
     */
    @Override
    public void initEngine( ePixWallpaperService.EpixEngine engine ) {
        engine.add(new EpixRenderer(this, engine));
    }
}

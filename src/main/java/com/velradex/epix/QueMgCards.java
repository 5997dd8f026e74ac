/*
 * Builds the card deck for a matching game from a pack's image granary: one back card with light
 * and dark images, then one card pair for each other image entry. Every face card is loaded
 * through the pack's resolver. The pack's back images are used only when grains for the device's
 * chosen language exist. Otherwise app resource images are used.
 */
package com.velradex.epix;

import hr.talravo.fluxepix.EpixPack;
import hr.talravo.xlib.XType;
import hr.talravo.xlib.granary.Grain;
import hr.talravo.xlib.granary.Granary;
import hr.talravo.xmg.MgCard;
import hr.talravo.xmg.MgCardBack;
import hr.talravo.xmg.MgCardPair;
import hr.talravo.xmg.MgCardsPack;
import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XDevice;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.ResourceDataResolver;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueMgCards extends MgCardsPack {

    public QueMgCards(EpixPack pack) {
        DataResolver appData = ResourceDataResolver.instance;
        DataResolver dataResolver = pack.resolver;
        Granary cardsStore = pack.que.groups.findGranary(XType.stringToMarker("crd"), XType.stringToMarker("img"));
        Map<String, Granary.GrainList> cards = (Map<String, Granary.GrainList>) cardsStore.buckets.get(0);
        XDevice dv = new XDevice(XApp.context());
        // Languages are stored as one semicolon-separated string, so "en;hr" gives ["en", "hr"],
        // and the device picks the first of these it matches.
        List<String> sl = Arrays.asList(pack.meta.getLanguages().split(";"));
        String lng = dv.findFirstLocale(sl);
        Grain backGrain = cardsStore.findGrain(XType.stringToMarker(lng), "backcrd", "");
        boolean hasBack = backGrain != null;
        boolean hasDarkBack = cardsStore.findGrain(XType.stringToMarker(lng), "backcrddark", "") != null;
        Iterator it = cards.entrySet().iterator();

        fCardWidth = 300;
        fCardHeight = 300;

        // Card backs come from the pack when present, otherwise from app resources
        DeckCards.add(new MgCardBack(
                new MgCard(0, hasBack ? "que://crd/img/backcrd" : "app://bg_epix", hasBack ? dataResolver : appData),
                new MgCard(0, hasDarkBack ? "que://crd/img/backcrddark" : "app://bg_epix_dark", hasDarkBack ? dataResolver : appData),
                0xFF26201E));

        // Index 0 belongs to the back cards, so face cards count from 1; with keys a, backcrd and
        // b, the cards a and b get indexes 1 and 2, in the map's iteration order.
        int index = 1;
        while (it.hasNext()) {
            Map.Entry<String, Granary.GrainList> e = (Map.Entry<String, Granary.GrainList>)it.next();
            String path = e.getKey();
            // Back image entries are left out of the pairs.
            if (path.equals("backcrd") || path.equals("backcrddark")) continue;
            Cards.add(new MgCardPair(new MgCard(index++, "que://crd/img/" + path, dataResolver)));
        }
    }
}

/*
 * Plain holder pairing a logo value with a link; both fields are public and mutable.
 */
package com.velradex.epix;

public class EpixAd {

    public String logo;
    public String link;

    public EpixAd(String logo, String link) {
        this.logo = logo;
        this.link = link;
    }
}

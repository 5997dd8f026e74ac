/*
 * Card data for one snippet, exposing title, text, image and width to card binding by field name.
 */
package com.velradex.epix;

@SuppressWarnings("unused")

public class EpixSnippet extends EpixItem {

    public String part = "";
    public String title = "";
    public String text = "";
    public String url = "";
    //Image
    public String image = "";
    public int width = 0;

    @Override
    public String getString(String field) {
        switch (field) {
            case "title":
                return title;
            case "text":
                return text;
            case "image":
                return image;
            case "width":
                // Width becomes its decimal string, e.g. 0 gives "0". Part and url have no case
                // here and return "".
                return Integer.toString(width);
            default:
                return "";
        }
    }
}

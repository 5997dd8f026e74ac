/*
 * One snippet inside an article, filled by Gson. getString exposes title, text, image and width,
 * with width as a decimal string such as "300". part, url and any other field name yield "".
 */
package hr.talravo.velradex;

public class NewsSnippet extends NewsItem {
    public String part = "";
    public String title = "";
    public String text = "";
    public String url = "";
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
                return Integer.toString(width);
            default:
                return "";
        }
    }
}

/*
 * Ordered key-value pairs in which both keys and values are strings.
 */
package hr.talravo.xlib.collection;

public class XStringPairs extends XPairs<String, String> {
}

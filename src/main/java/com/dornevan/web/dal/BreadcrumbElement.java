package com.dornevan.web.dal;

/**
 * One open element while a SAX handler walks a reply: its name and the element that encloses it.
 * Following getParentOrEmpty() walks up to the document root and then stays on {@link #EMPTY}, so
 * handlers can compare ancestors without null checks.
 */
public class BreadcrumbElement {

    /**
     * Stands for "no element": its value is the empty string and its parent is itself.
     */
    public static final BreadcrumbElement EMPTY = new BreadcrumbElement("", null);

    private final String value;
    private final BreadcrumbElement parent;

    /**
     * @param value  the element's local name; null is kept as ""
     * @param parent the enclosing element; null (or EMPTY) for a root element
     */
    public BreadcrumbElement(String value, BreadcrumbElement parent) {
        this.value = value == null ? "" : value;
        this.parent = parent;
    }

    /** The element's local name, never null. */
    public String getValue() {
        return value;
    }

    /** The enclosing element, or {@link #EMPTY} when there is none. */
    public BreadcrumbElement getParentOrEmpty() {
        return parent == null ? EMPTY : parent;
    }

    @Override
    public String toString() {
        if (parent == null || parent == EMPTY) {
            return value;
        }
        return parent + "/" + value;
    }
}

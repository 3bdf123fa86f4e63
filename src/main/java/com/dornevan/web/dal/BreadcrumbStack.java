package com.dornevan.web.dal;

import java.util.ArrayDeque;

/**
 * The elements open at the current point of a SAX parse, innermost on top. A handler pushes in
 * startElement and pops in endElement, so after a pop the top is the parent of the element that
 * closed.
 */
public class BreadcrumbStack {

    private final ArrayDeque<BreadcrumbElement> stack = new ArrayDeque<>();

    public BreadcrumbStack() {
    }

    public void push(BreadcrumbElement element) {
        stack.push(element == null ? BreadcrumbElement.EMPTY : element);
    }

    /**
     * Removes and returns the top element, or {@link BreadcrumbElement#EMPTY} when the stack is
     * empty (an unbalanced end tag cannot throw).
     */
    public BreadcrumbElement pop() {
        BreadcrumbElement element = stack.poll();
        return element == null ? BreadcrumbElement.EMPTY : element;
    }

    /** The top element without removing it, or {@link BreadcrumbElement#EMPTY} when empty. */
    public BreadcrumbElement peekOrEmpty() {
        BreadcrumbElement element = stack.peek();
        return element == null ? BreadcrumbElement.EMPTY : element;
    }
}

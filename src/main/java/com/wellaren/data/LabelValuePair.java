/*
 * A plain holder of a text label and its text value.
 */
package com.wellaren.data;

public final class LabelValuePair {
    public String label;
    public String value;
}

package com.fenvitor.player.library.ui.engine;

import android.graphics.Color;

import java.util.Objects;

/**
 * One name/value attribute of a {@link UIObject}. Values are Strings, Numbers (JSON numbers arrive
 * as Double), Booleans, UIObjects, List&lt;UIObject&gt; or List&lt;String&gt;.
 */
public class UIAttribute {
    private final String name;
    private final Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return the value as text; whole numbers have no fraction ("5", not "5.0"), null stays null
     */
    public String getStringValue() {
        return toText(value);
    }

    /**
     * @return the value as a colour int: a number is taken as the colour, text as "#RRGGBB",
     * "#AARRGGBB" or a colour name
     */
    public int getColorValue() {
        return value instanceof Number ? ((Number) value).intValue() : Color.parseColor(getStringValue());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UIAttribute && name.equals(((UIAttribute) other).name)
                && Objects.equals(value, ((UIAttribute) other).value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(value);
    }

    static String toText(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : value.toString();
    }
}

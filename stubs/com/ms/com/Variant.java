// Stand-in for the browser's COM bridge (Microsoft's com.ms.com): a value
// passed to or from the page, tagged with its VT_ type code.
package com.ms.com;

import java.util.Map;

public final class Variant {
    private static final short VariantEmpty = 0;
    private static final short VariantDouble = 5;
    private static final short VariantString = 8;
    private static final short VariantDispatch = 9;
    private static final short VariantBoolean = 11;
    private static final short VariantObject = 13;

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public short getvt() {
        if (value == null)
            return VariantEmpty;
        // Every Number is tagged a double here, whereas the COM bridge's Variant keeps integer and
        // float tags apart.
        if (value instanceof Number)
            return VariantDouble;
        if (value instanceof String)
            return VariantString;
        if (value instanceof Boolean)
            return VariantBoolean;
        if (value instanceof Map)
            return VariantDispatch;
        return VariantObject;
    }

    public double toDouble() {
        return ((Number) value).doubleValue();
    }

    public boolean toBoolean() {
        return (Boolean) value;
    }

    public String toString() {
        return String.valueOf(value);
    }

    public Object toDispatch() {
        return value;
    }

    public Object toObject() {
        return value;
    }
}

// Stand-in for the browser's COM bridge (Microsoft's com.ms.com): late-bound
// access to the page's objects. A dispatch object here is a map of its members;
// a member that is a Function answers calls itself, and any other call, such as
// the script that JSObject.eval hands the window, is printed on standard output
// as the page's script would receive it.
package com.ms.com;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

public final class Dispatch {
    static final int E_NOINTERFACE = 0x80004002;
    static final int DISP_E_MEMBERNOTFOUND = 0x80020006;
    static final int DISP_E_EXCEPTION = 0x80020009;

    private Dispatch() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> members(Object dispatch) {
        if (!(dispatch instanceof Map))
            throw new ComFailException(E_NOINTERFACE, "not a dispatch object: " + dispatch);
        return (Map<String, Object>) dispatch;
    }

    public static Variant get(Object dispatch, String name) {
        for (String member : members(dispatch).keySet())
            if (member.equalsIgnoreCase(name))
                return get_casesensitive(dispatch, member);
        return get_casesensitive(dispatch, name);
    }

    public static Variant get_casesensitive(Object dispatch, String name) {
        Map<String, Object> members = members(dispatch);
        if (!members.containsKey(name))
            throw new ComFailException(DISP_E_MEMBERNOTFOUND, "member not found: " + name);
        return new Variant(members.get(name));
    }

    public static void put_casesensitive(Object dispatch, String name, Object value) {
        members(dispatch).put(name, value);
    }

    @SuppressWarnings("unchecked")
    public static Variant callN_casesensitive(Object dispatch, String name, Object[] args) {
        Object member = members(dispatch).get(name);
        if (!(member instanceof Function)) {
            System.out.println(name + Arrays.toString(args));
            return new Variant(null);
        }
        try {
            return new Variant(((Function<Object[], Object>) member).apply(args));
        } catch (RuntimeException e) {
            throw new ComFailException(DISP_E_EXCEPTION, String.valueOf(e));
        }
    }
}

/*
 * Wraps a COM dispatch object so Java code can get, set and call script members by name. An
 * instance either receives its dispatch object directly, when convertVariant wraps a VT_DISPATCH
 * result, or receives a host site from getWindow. In the second case the dispatch object is
 * resolved through resolveDispatch on first use. getMember, setMember, call and eval each resolve
 * first, then use case-sensitive Dispatch calls, and their results go through convertVariant.
 */
package netscape.javascript;

import com.ms.activeX.ActiveXControlServices;
import com.ms.com.ComFailException;
import com.ms.com.Dispatch;
import com.ms.com.IServiceProvider;
import com.ms.com.Variant;
import com.ms.com._Guid;

import java.applet.Applet;
import java.awt.Component;

public final class JSObject {

    // Member Vars...

    private Object dispatchObject; // The IDispatch Object To Wrap..
    /**
     * Host site stored by setSite; resolveDispatch casts it to IServiceProvider.
     */
    private Object serviceProvider;

    // Get Member...

    public Object getMember(String name) {

        // With neither a dispatch object nor a site, resolveDispatch throws NullPointerException.
        if (dispatchObject == null)
            resolveDispatch();

        Variant variant = null;
        try {
            variant = Dispatch.get_casesensitive(dispatchObject, name);
        } catch (ComFailException e) {
            // Only a member-not-found HRESULT is swallowed; the variant stays null and
            // convertVariant maps it like an empty variant, while any other COM failure
            // propagates.
            if (e.getHResult() != memberNotFound)
                throw e;
        }

        return convertVariant(variant);
    }

    // Set Member...

    public void setMember(String name, Object object) {

        if (dispatchObject == null)
            resolveDispatch();

        // No member-not-found handling here, so every COM failure reaches the caller.
        Dispatch.put_casesensitive(dispatchObject, name, object);
    }

    // To String...

    public String toString() {

        return "";
    }

    // Set Dispatch Site Object...

    private void setSite(Object servProv) {

        serviceProvider = servProv;
        // Clearing the dispatch forces the next member access to resolve it again from the new
        // site.
        dispatchObject  = null;
    }

    // Set Dispatch Object...

    private void setDispatch(Object disp) {

        dispatchObject = disp;
    }

    // Resolve Dispatch Object From Site..

    private void resolveDispatch() {

        if (serviceProvider == null)
            throw new NullPointerException();

        IServiceProvider servProv = (IServiceProvider) serviceProvider;

        Object[] objRef = new Object[1];
	    // QueryService stores the found service in objRef[0], and the next line reads a property
	    // from that object.
	    servProv.QueryService(interfaceGuid, serviceGuid, objRef);

        Variant dispVar = Dispatch.get(objRef[0], decodeString(""));

        Object dispatch = dispVar.toObject();

        if (dispatch == null)
            throw new NullPointerException();

        dispatchObject = dispatch;
    }

    // Call Member Function...

    public Object call(String name, Object[] args) {

        if (dispatchObject == null)
            resolveDispatch();

        Variant variant = null;
        try {
            // The args array is passed as the positional call arguments.
            variant = Dispatch.callN_casesensitive(dispatchObject, name, args);
        } catch (ComFailException e) {
            if (e.getHResult() != memberNotFound)
                throw e;
        }

        return convertVariant(variant);
    }

    // Get Slot...

    public Object getSlot(int slot) {

        return null;
    }

    // Set Slot...

    public void setSlot(int slot, Object value) {
    }

    // Remove Member...

    public void removeMember(String name) {
    }

    // Convert A Variant To A Java Object...

    private Object convertVariant(Variant variant) {

        if (variant == null)
            return decodeString("");

        // Masking with 0x0FFF drops the VT_VECTOR, VT_ARRAY and VT_BYREF flag bits, so for example
        // 0x4003 (by-reference VT_I4) is matched as 3 and returned as a Double.
        switch (variant.getvt() & 0x0FFF) {
            case 0 :                // VT_EMPTY
            case 1 :                // VT_NULL
                return decodeString("");
            case 2 :                // VT_I2
            case 3 :                // VT_I4
            case 4 :                // VT_R4
            case 5 :                // VT_R8
            case 6 :                // VT_CY
            case 7 :                // VT_DATE
            case 10 :               // VT_ERROR
            case 17 :               // VT_UI1
                // Every numeric-like type, including currency, date and error codes, becomes a
                // Double; a VT_I4 holding 5 gives 5.0.
                return new Double(variant.toDouble());
            case 8 :                // VT_BSTR
                return variant.toString();
            case 9 :                // VT_DISPATCH
                {
                    // Nested dispatch objects get a wrapper that has no site, so it never needs
                    // resolveDispatch.
                    JSObject jso = new JSObject();
                    jso.setDispatch(variant.toDispatch());
                    return jso;
                }
            case 11 :               // VT_BOOL
                return new Boolean(variant.toBoolean());
            case 13 :               // VT_UNKNOWN
                return variant.toObject();
            default :
                // Unlisted types such as VT_VARIANT (12) or VT_I8 (20) raise ClassCastException.
                throw new ClassCastException();
        }
    }

    public static JSObject getWindow(Applet applet) throws JSException {

        ActiveXControlServices realAxOwner = null;
        Component currentComponent = applet;

        // Walks up the applet's parent chain to the first ancestor that implements
        // ActiveXControlServices.
        while (currentComponent != null) {
            if (currentComponent instanceof ActiveXControlServices) {
                realAxOwner = (ActiveXControlServices) currentComponent;
                break;
            }

            currentComponent = currentComponent.getParent();
        }

        if (realAxOwner == null)
            throw new NullPointerException();

        // A specific applet parameter must be present, otherwise JSException is thrown.
        String parameter = applet.getParameter(decodeString(""));

        if (parameter == null)
            throw new JSException(decodeString(""));

        JSObject jso = new JSObject();
        // Only the client site is stored; the dispatch object is resolved on first member access.
        jso.setSite(realAxOwner.getClientSite());

        return jso;
    }

    public Object eval(String str) throws Exception {

        if (dispatchObject == null)
            resolveDispatch();

        // The script text and a fixed second string argument are passed to a named method; unlike
        // call, a member-not-found failure is not caught here.
        Object[] params = new Object[2];
        params[0] = str;
        params[1] = decodeString("");

        Variant variant = Dispatch.callN_casesensitive(dispatchObject, decodeString(""), params);
        return convertVariant(variant);
    }

    // XOR each character with a repeating five-value key
    private static String decodeString(String str){
    	// Because XOR is its own inverse, applying this function twice returns the original
    	// string.
    	char[] c = str.toCharArray();
    	int size = c.length;
    	int key = 0;
    	int i = 0, j = 0;
    	while(j<size) {
    		switch(j%5){
    			case 0 : key = 108; break;
    			case 1 : key = 23; break;
    			case 2 : key = 2; break;
    			case 3 : key = 80; break;
    			default : key = 63; break;
    		}
    		c[i] = (char)(c[i]^key);
    		i++;
    		j++;
    	}
    	return new String(c);
    }

    /**
     * Both GUIDs are built at class initialization and passed to QueryService in resolveDispatch.
     */
    private static final _Guid serviceGuid = new _Guid(decodeString(""));
    private static final _Guid interfaceGuid = new _Guid(decodeString(""));

    /**
     * HRESULT compared with ComFailException.getHResult in getMember and call; the literal is
     * negative as an int because its high bit is set.
     */
    private static final int memberNotFound = 0x80020006;
}

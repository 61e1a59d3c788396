// Stand-in for the ad service's keyset handle (not served here): the primary key of a parsed
// keyset, handed out as a CipherPrimitive.
package ads;

import java.security.GeneralSecurityException;

public final class KeyHandle {
    public final int primaryKeyId;
    public final String typeUrl;

    public KeyHandle(int primaryKeyId, String typeUrl) {
        this.primaryKeyId = primaryKeyId;
        this.typeUrl = typeUrl;
    }

    public Object getPrimitive(Class<?> primitiveClass) throws GeneralSecurityException {
        if (primitiveClass != CipherPrimitive.class) {
            throw new GeneralSecurityException("No primitive " + primitiveClass.getName());
        }
        return new CipherPrimitive(primaryKeyId, typeUrl);
    }
}

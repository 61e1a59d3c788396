// Stand-in for the ad service's keyset reader (not served here): reads a JSON keyset
// {"primaryKeyId": n, "key": [{"keyId": n, "typeUrl": "..."}]} and refuses a malformed one.
package ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public final class KeysetParser {
    public static KeyHandle parse(byte[] keyset) throws GeneralSecurityException {
        try {
            JSONObject json = new JSONObject(new String(keyset, StandardCharsets.UTF_8));
            int primaryKeyId = json.getInt("primaryKeyId");
            JSONArray keys = json.getJSONArray("key");
            for (int i = 0; i < keys.length(); i++) {
                JSONObject key = keys.getJSONObject(i);
                if (key.getInt("keyId") == primaryKeyId) {
                    return new KeyHandle(primaryKeyId, key.getString("typeUrl"));
                }
            }
            throw new GeneralSecurityException("Primary key not found.");
        } catch (JSONException e) {
            throw new GeneralSecurityException("Malformed keyset.", e);
        }
    }
}

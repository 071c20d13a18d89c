/*
 * Holds the shared asynchronous HTTP client, the server base URL and a static map of field errors
 * from the last parsed reply. getClient creates the client lazily and tags it with an API version
 * header. basicAuthHeader builds the Authorization header used for sign-in. parseErrors turns a
 * JSON reply into entries of that map or a shown message, and reports whether anything failed.
 */
package tc.tangcha.sync.api;

import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.util.Base64Codec;

public final class ApiClient {
    private static AsyncHttpClient client = null;
    public static String baseUrl = "http://bookstore.example";
    /**
     * Field name to its first error message, refilled by parseErrors.
     */
    public static Map errors = new HashMap();

    public static AsyncHttpClient getClient(){
        // Created on the first call and shared afterwards, together with whatever auth token
        // callers last set on it.
        if (client  == null) {
            client = new AsyncHttpClient();
            client.addHeader("Tc-Api-Version", "1.0");
        }
        return client;
    }

    /**
     * Builds the header required for basic authentication
     * @param email Email, treated as empty when only the password is given
     * @param password Password, left out of the token when null
     * @return Authorization header, or null when both email and password are null
     */
    public final static Header basicAuthHeader(String email, String password) {
        Header authHeader = null;
        // With both values null, no header is built and the caller gets null.
        if (email != null || password != null) {
            if (email == null) {
                email = "";
            }
            // Email "a" and password "b" give "a:b". A null password leaves only the email, with
            // no colon, and a null email gives ":b". The bytes use the platform default charset
            // and are Base64-encoded after the scheme name.
            String str = password != null ? String.format("%s:%s", email, password) : email;
            String basicAuthToken = String.format("Basic %s", Base64Codec.encode(str.getBytes()));
            authHeader = new BasicHeader("Authorization", basicAuthToken);
        }
        return authHeader;
    }

    public final static boolean parseErrors(JSONObject result) throws JSONException{
        boolean errorRaised = false;
        if(result.has("errors")){
            // Only these keys are read; any other field under errors is ignored, and only each
            // key's first message is kept.
            String[] keys = {"email","password","username","realname","receipt","item"};
            // The map is cleared only when the reply has an errors node, so a reply without one
            // leaves earlier entries in place.
            errors.clear();
            JSONObject errorNode = result.getJSONObject("errors");
            for(String key : keys){
                if(errorNode.has(key)){
                    JSONArray messages = errorNode.getJSONArray(key);
                    if(messages.length() > 0){
                        String message = messages.getString(0);
                        errors.put(key,message);
                    }
                }
            }
            // Field errors take precedence: once any are stored, the method returns true at once
            // and a top-level error message is not shown.
            if(errors.size() > 0){
                return true;
            }
        }
        // Reached when there is no errors node, or none of its known keys held a message.
        if(result.has("error")){
            MessageHelper.showError(result.getString("error"));
            errorRaised = true;
        }
        return errorRaised;
    }

}

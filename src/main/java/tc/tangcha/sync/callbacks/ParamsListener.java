/*
 * Callback that receives the params string read from a server response.
 */
package tc.tangcha.sync.callbacks;

public interface ParamsListener {
   	void onParams(String params);
}

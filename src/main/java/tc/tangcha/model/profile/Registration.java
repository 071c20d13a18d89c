/*
 * Immutable set of the form's account fields; the constructor takes five values but stores only
 * the first four.
 */
package tc.tangcha.model.profile;

/**
 * The details of a new account, as the registration form gives them.
 */
public final class Registration
{
	public final String email;
	public final String username;
	public final String password;
	public final String realName;

	/**
	 * The fifth value is not sent.
	 */
	public Registration(String email, String username, String password, String realName, String unused)
	{
		this.email = email;
		this.username = username;
		this.password = password;
		this.realName = realName;
	}
}

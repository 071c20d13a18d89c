package tc.tangcha.model.profile;

import tc.tangcha.library.base.prefs.BooleanPreference;
import tc.tangcha.library.base.prefs.IntPreference;
import tc.tangcha.library.base.prefs.StringPreference;

/**
 * This class contains all the settings related to the current user of the application.
 */
public final class ProfileSettings {

	/**
	 * Store the user's ID. Defaults to -1.
	 */
	public final IntPreference userId = new IntPreference("Profile", "UserId", -1);

	/**
	 * Store the user's user name.
	 */
	public final StringPreference userName = new StringPreference("Profile", "UserName", "");

	/**
	 * Store the user's real name.
	 */
	public final StringPreference realName = new StringPreference("Profile", "RealName", "");

	/**
	 * Store the user's authentication token.
	 */
	public final StringPreference oauthToken = new StringPreference("Profile", "OauthToken", "dummy");

	/**
	 * Store the user's profile image.
	 */
	public final StringPreference profileImage = new StringPreference("Profile", "ProfileImage", "dummy");

	/**
	 * Store the user's email address.
	 */
	public final StringPreference emailAddress = new StringPreference("Profile", "EmailAddress", "");

	/**
	 * Store whether correction is allowed.
	 */
	public final BooleanPreference allowCorrection = new BooleanPreference("Profile", "AllowCorrection", false);

	/**
	 * Store whether animation is allowed.
	 */
	public final BooleanPreference allowAnimation = new BooleanPreference("Profile", "AllowAnimation", false);

	/**
	 * Store whether the pages are flipped with the volume keys.
	 */
	public final BooleanPreference flipByVolume = new BooleanPreference("Profile", "FlipByVolume", false);

	/**
	 * Store whether touching the left side of the page goes to the next page.
	 */
	public final BooleanPreference leftTouchNext = new BooleanPreference("Profile", "LeftTouchNext", false);

	/**
	 * Store whether the simplified script is chosen (else the traditional one).
	 */
	public final BooleanPreference language = new BooleanPreference("Profile", "Language", true);

	/**
	 * Store whether the reading progress is synchronized.
	 */
	public final BooleanPreference syncReadingProgress = new BooleanPreference("Profile", "SyncReadingProgress", false);

	/**
	 * Store whether the bookmarks are synchronized.
	 */
	public final BooleanPreference syncBookmarks = new BooleanPreference("Profile", "SyncBookmarks", false);

	/**
	 * Store the user's color profile ID.
	 */
	public final IntPreference colorProfile = new IntPreference("Profile", "ColorProfile", 0);

}

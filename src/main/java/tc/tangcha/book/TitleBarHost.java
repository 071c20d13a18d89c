package tc.tangcha.book;

/**
 * Lets web pages show or hide the back button, show the busy indicator and read or change the title.
 */
public abstract interface TitleBarHost {
    void setToolbarVisible(boolean visible);

    void setLoading(boolean isLoading);

    CharSequence getTitle();

    void setTitle(CharSequence title);
}

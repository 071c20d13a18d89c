package tc.tangcha.book;

/**
 * Lets actions show or hide the top and bottom bars and read or change the title.
 */
public abstract interface TitleBarHost {
    void setTopBarVisible(boolean visible);

    void setBottomBarVisible(boolean visible);

    CharSequence getTitle();

    void setTitle(CharSequence title);
}

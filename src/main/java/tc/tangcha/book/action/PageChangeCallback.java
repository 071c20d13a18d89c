/*
 * Receives the ContentItem a page change refers to; PageChangeListener implements it.
 */
package tc.tangcha.book.action;

import tc.tangcha.library.text.layout.ContentItem;

public abstract interface PageChangeCallback {
    void onPageChanged(ContentItem position);
}

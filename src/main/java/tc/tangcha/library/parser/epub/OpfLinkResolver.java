/*
 * Gives the file part of a link as its only alternative, or none.
 */
package tc.tangcha.library.parser.epub;

import java.util.Collections;
import java.util.List;

import tc.tangcha.model.book.Alternatives;

final class OpfLinkResolver implements Alternatives {
    final OpfHandler handler;

    @Override
    public final List getAlternatives(String href) {
        int numberSign = href.indexOf("#");
        // Example: "ch1.xhtml#p3" gives ["ch1.xhtml"], while "#p3", with the sign at 0, and hrefs
        // without a sign give an empty list.
        if (numberSign > 0) {
            return Collections.singletonList(href.substring(0, numberSign));
        }
        return Collections.emptyList();
    }

    OpfLinkResolver(OpfHandler handler) {
        this.handler = handler;
    }
}

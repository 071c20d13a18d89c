/*
 * One table-of-contents entry: position, nesting depth, and text and href that start empty.
 */
package tc.tangcha.library.parser.epub;

final class Section {

    final int index;
    final int depth;

    String text = "";
    String href = "";

    Section(final int index, final int depth) {
        this.index = index;
        this.depth = depth;
    }
}

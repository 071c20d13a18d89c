/*
 * An abstract BookParser subclass that adds no members of its own.
 */
package tc.tangcha.library.parser;

public abstract class DefaultBookParser extends BookParser {
}

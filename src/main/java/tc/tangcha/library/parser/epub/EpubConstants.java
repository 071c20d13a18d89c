/*
 * An empty, package-private final class with no fields or methods.
 */
package tc.tangcha.library.parser.epub;

final class EpubConstants {
}

package tc.tangcha.library.text.layout;

/**
 * Text measurements kept for the selection handles; nothing reads them yet.
 */
public final class TextMetrics
{
}

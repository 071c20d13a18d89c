package tc.tangcha.library.text.layout;

/**
 * Text measurements kept for the selection handles; nothing reads them.
 */
public final class TextMetrics
{
}

/*
 * Gives reader view UI components, built on ApiBase, a fixed reference to the ReaderView that owns
 * them.
 */
package tc.tangcha.sync.base;

import tc.tangcha.sync.ReaderView;
import tc.tangcha.library.core.base.ApiBase;

/**
 * Base class for reader view UI components
 */
public abstract class ReaderComponent extends ApiBase {
    public final ReaderView owner;
    public ReaderComponent(ReaderView owner) {
        this.owner = owner;
    }
}

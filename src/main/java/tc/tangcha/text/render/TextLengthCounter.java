/*
 * Text visitor that counts text runs, not characters. Each run adds one regardless of its length,
 * while elements, spaces and paragraph ends add nothing, so a model of three runs of ten
 * characters gives 3; getCount returns the running total.
 */
package tc.tangcha.text.render;

import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.model.TextElement;
import tc.tangcha.library.text.model.TextRun;
import tc.tangcha.library.text.model.TextVisitor;

public final class TextLengthCounter extends TextVisitor {
    protected int count;

    public TextLengthCounter(TextModel model) {
        super(model);
    }

    @Override
    protected final void onParagraphEnd() {
    }

    @Override
    protected final void onSpace() {
    }

    @Override
    protected final void onTextElement(TextElement element) {
    }

    @Override
    protected final void onTextRun(TextRun run) {
        this.count += 1;
    }

    public final int getCount() {
        return this.count;
    }
}

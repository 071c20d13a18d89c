/*
 * Text visitor that collects a model's text into one string. Text runs and elements are appended
 * unchanged, spaces become one space, and each paragraph end adds a single newline, so paragraphs
 * sit on consecutive lines rather than being separated by the blank line FullTextBuilder leaves.
 */
package tc.tangcha.text.render;

import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.model.TextElement;
import tc.tangcha.library.text.model.TextRun;
import tc.tangcha.library.text.model.TextVisitor;

public final class TextBuilder extends TextVisitor {
    protected final StringBuilder builder = new StringBuilder();

    public TextBuilder(TextModel model) {
        super(model);
    }

    public final String getText() {
        return this.builder.toString();
    }

    @Override
    protected final void onParagraphEnd() {
        this.builder.append("\n");
    }

    @Override
    protected final void onSpace() {
        this.builder.append(" ");
    }

    @Override
    protected final void onTextElement(TextElement element) {
        this.builder.append(element.text);
    }

    @Override
    protected final void onTextRun(TextRun run) {
        this.builder.append(run.chars, run.offset,
                run.length);
    }
}

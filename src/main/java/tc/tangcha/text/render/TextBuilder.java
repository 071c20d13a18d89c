package tc.tangcha.text.render;

import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.model.TextElement;
import tc.tangcha.library.text.model.TextRun;
import tc.tangcha.library.text.model.TextVisitor;

/**
 * Same as FullTextBuilder, but paragraphs are separated by a single newline.
 */
public final class TextBuilder extends TextVisitor {
    protected final StringBuilder builder = new StringBuilder();

    public TextBuilder(TextModel paramPagePosition) {
        super(paramPagePosition);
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
    protected final void onTextElement(TextElement paramTextElement) {
        this.builder.append(paramTextElement.text);
    }

    @Override
    protected final void onTextRun(TextRun paramTextRun) {
        this.builder.append(paramTextRun.chars, paramTextRun.offset,
                paramTextRun.length);
    }
}

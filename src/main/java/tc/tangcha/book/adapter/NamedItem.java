package tc.tangcha.book.adapter;

import tc.tangcha.library.android.click.ChineseTextUtils;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.text.layout.PagePosition;

public class NamedItem
{
    final String name;

    public final PagePosition position;

    final int level;

    public NamedItem(String name, PagePosition position, int level) {
        this.name = name;
        this.position = position;
        this.level = level;
    }
    
    @Override
    public String toString()
    {
        String title;
        // Mode 1 uses toTraditional, mode 2 uses toSimplified, and any other mode shows the name
        // unchanged. The name is converted on every call, and AppHolder.instance must be non-null.
        switch (AppHolder.instance.getChineseVariant()) {
        case 1:
            title = ChineseTextUtils.toTraditional(name);
            break;
        case 2:
            title = ChineseTextUtils.toSimplified(name);
            break;
        default:
            title = name;
            break;
        }
        return title;
    }

}

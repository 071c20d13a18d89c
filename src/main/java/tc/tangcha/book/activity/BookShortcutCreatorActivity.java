/*
 * Lists books so the user can pick one for a shortcut, and builds that shortcut's icon from the
 * book's cover. The list adapter and the item-click listener both receive this activity.
 * createShortcutIcon is static and takes the activity as the context for drawing. The lifecycle
 * hooks report pause and resume to the analytics agent and register or release the activity with
 * MessageHelper.
 */
package tc.tangcha.book.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.ShortcutBookListAdapter;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.bitmap.BitmapCache;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.library.core.resource.ComponentRegistry;
import tc.tangcha.model.book.Book;

public class BookShortcutCreatorActivity extends Activity {
    // Uses the cached cover file if there is one, else renders the cover from the book or draws a default one
    static Bitmap createShortcutIcon(BookShortcutCreatorActivity activity, Book book, int width, int height) {
        // The cover path is keyed by the book's creation time and source key; the same 3 is also
        // passed to createCover below.
        File file = new File(BitmapUtil.getCoverPath(book.getCreatedTime(), book.getSourceKey(), 3));
        Bitmap bitmap;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            // Runs before the extra info is used; getExtraInfo must return an ImageProxy, or the
            // cast throws.
            ComponentRegistry.init();
            ImageProxy document = (ImageProxy) book.getExtraInfo();
            // The document is loaded only when it is not loaded yet; an already loaded one is
            // reused as it is.
            if (!document.loaded) {
                document.load();
            }
            bitmap = BitmapCache.forSource(document).getBitmap(width, height);
            if (bitmap == null) {
                bitmap = BitmapUtil.createCover(activity, book.getCreatedTime(), book.getTitle(),
                        book.getAuthor(), 3, width, height);
            }
        }
        // Returns null only when even the generated cover fails; otherwise the bitmap is converted
        // to icon form.
        return bitmap == null ? null : BitmapUtil.toShortcutIcon(activity, bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_book_prompt);
        setContentView(R.layout.activity_book_shortcut);

        ListView listView = (ListView) findViewById(R.id.listview);
        ShortcutBookListAdapter adapter = new ShortcutBookListAdapter(this);
        listView.setAdapter(adapter);
        // Row clicks go to a listener that holds both this activity and the adapter.
        listView.setOnItemClickListener(new ShortcutItemClickListener(this, adapter));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageHelper.onActivityDestroyed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MessageHelper.setActivity(this);
    }
}

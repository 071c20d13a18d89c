/*
 * Keeps the start position of every laid-out line, grouped into one CachePage per chapter keyed 0,
 * 1, 2 and so on. load reads the map back from a Kryo file for the given hash, or leaves it for
 * the caller to fill through updatePage. getPageCount sums the line counts of the chapters and
 * memoizes the total in cachedCount, which clear and updatePage reset to -1.
 */
package tc.tangcha.library.android.view;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.util.StoragePaths;

public final class PagerCache {

	final String tag = getClass().getSimpleName();
	private static String buildCachePath(String hash) {
		ReaderView readerView = (ReaderView) AppHolder.instance;
		// Null when no reader is open; otherwise a .pager file named by hash in the current book's
		// hidden cache directory.
		return readerView == null ? null : StoragePaths.getHiddenCacheDir(readerView.currentBook.book.getHashKey()) + "/" + hash + ".pager";
	}
	
	HashMap pages;
	String cachePath;
	int cachedCount = -1;

	public PagerCache() {
		pages = new HashMap();		
		cachePath = "dummy";		// non-null value
	}

	public void clear() {
		this.pages.clear();
		cachedCount = -1;
	}

	public void updatePage(int pageIndex, PagePosition newLine) {
		// Indexes outside 0 to size-1 are ignored, so chapters must be put in the map before their
		// lines arrive.
		if(pageIndex >= 0 && pageIndex < pages.size()) {
			((CachePage)pages.get(pageIndex)).addLine(newLine);
			cachedCount = -1;
		}
	}

	public boolean load(String hash) {
		// if the cached resource is the same, do nothing
		if(cachePath.equals(buildCachePath(hash)) && pages.size() > 0) {
			return true;
		} else {
			cachePath = buildCachePath(hash);
		}
		// no cache path without an open reader
		if(cachePath == null) {
			return false;
		}
		
		File cacheFile = new File(cachePath);
		Kryo kryo = new Kryo();
		
		kryo.register(HashMap.class);
		kryo.register(CachePage.class);
		kryo.register(ArrayList.class);
		kryo.register(PagePosition.class);
		
		if(!cacheFile.exists()) {
			return false;
		}
		
		Input input = null;
		try {
			input = new Input(new FileInputStream(cacheFile));
			
			// a null map means nothing usable was stored
			pages = kryo.readObject(input, HashMap.class);
			if(pages != null) {
				return true;
			}
		} catch (ClassCastException e) {
			Log.e(tag, "Uncorrect local cache", e);
		} catch (FileNotFoundException e) {
			Log.e(tag, "Cannot open the cache file", e);
		} catch(IOException e) {
			Log.e(tag, "Error to read cache", e);
		} catch(KryoException e) {
			// An undecodable file is deleted, so the next load for this hash finds no file instead
			// of failing on it again.
			cacheFile.delete();
			Log.e(tag, "Error to deserialize", e);
		} finally {
			if(input != null)
				input.close();
		}
		
		// readObject may have returned null; an empty map keeps later size and get calls working.
		if(pages == null) {
			pages = new HashMap();
		}
		return false;
	}

	public int getPageCount() {
		if(cachedCount != -1) {
			return cachedCount;
		} else {
			cachedCount = 0;
		}
		
        for(int i = 0; i < pages.size(); i++) {
            cachedCount += ((CachePage) pages.get(i)).getLineCount();
        }

        return cachedCount;
	}

}

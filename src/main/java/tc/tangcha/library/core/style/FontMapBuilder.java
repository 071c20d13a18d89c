/*
 * Builds a family-to-faces map in one pass over the files; each file lands in slot 0 to 3 of its
 * family's four-slot array.
 */
package tc.tangcha.library.core.style;

import java.util.HashMap;
import java.util.Map;

import tc.tangcha.library.core.file.CacheFile;

/**
 * Groups font files into families by file name: "Name.otf" is the regular face of family Name,
 * and "-Bold", "-Italic" or "-BoldItalic" before the extension give the other faces.
 */
public final class FontMapBuilder
{
	/** family name to faces [regular, bold, italic, bold italic]; a face may be null. */
	public Map<String, CacheFile[]> build(CacheFile[] files)
	{
		Map<String, CacheFile[]> map = new HashMap<String, CacheFile[]>();
		for (CacheFile file : files)
		{
			if (file == null)
				continue;
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (dot > 0)
				name = name.substring(0, dot);
			int style = 0;
			String lower = name.toLowerCase();
			if (lower.endsWith("-bolditalic"))
				style = 3;
			else if (lower.endsWith("-italic"))
				style = 2;
			else if (lower.endsWith("-bold"))
				style = 1;
			// Cuts the suffix at its last '-': "Xin-Bold.otf" becomes "Xin-Bold", matches "-bold",
			// gets style 1 and family "Xin".
			if (style != 0)
				name = name.substring(0, name.lastIndexOf('-'));
			// Keys keep the file's case, so "xin.otf" and "Xin-Bold.otf" make two families; a
			// later file with the same family and style replaces an earlier one.
			CacheFile[] faces = map.get(name);
			if (faces == null)
			{
				faces = new CacheFile[4];
				map.put(name, faces);
			}
			faces[style] = file;
		}
		return map;
	}
}

/*
 * Runs a SAX parse of a CacheFile with the subclass as the handler; subclasses override the
 * DefaultHandler callbacks and call read, which reports success as a boolean.
 */
package tc.tangcha.library.core.xml;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import tc.tangcha.library.core.file.CacheFile;

/**
 * Base of the SAX handlers that read a book's XML files. The parser is namespace-aware (handlers
 * test the local name) and fetches no external DTD or entity, so entities such as &amp;nbsp;
 * in XHTML reach skippedEntity instead.
 */
public abstract class XmlReader extends DefaultHandler
{
	/**
	 * Parses the file with this handler.
	 *
	 * @return false if the file is missing, unreadable or not well-formed
	 */
	public boolean read(CacheFile file)
	{
		if (file == null)
			return false;
		// The stream closes when the block ends, whether parsing succeeds or throws.
		try (InputStream in = file.openStream())
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try
			{
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (Exception e)
			{
				// A parser without the feature still goes through resolveEntity below.
			}
			factory.newSAXParser().parse(in, this);
			return true;
		}
		catch (Exception e)
		{
			// Every failure, from opening the file to a malformed document, is logged and turned
			// into false.
			Log.e("Tangcha.XmlReader", "Cannot read " + file.getPath(), e);
			return false;
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		// Any external entity or DTD resolves to empty input, so nothing outside the file is read.
		return new InputSource(new ByteArrayInputStream(new byte[0]));
	}
}

// The project's test books: writes small EPUBs from text written for them.
package tc.tangcha.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a small EPUB with the given title, author and language. Its package file lies in OEBPS/
 * and holds: three chapters with an NCX table of contents (The River; The Hill with the child
 * Evening; Photos), a footnote (note link "1" in the first paragraph), an internal link (to the
 * hill's evening) and an external link (http://example.org/map), an image (images/mill.png,
 * 40x30), the shelf cover (item my-cover-image, 60x80) and the inner cover that the guide names
 * (images/inner~iPhone.png, 64x96), a photo list (photos.plist: two photos, two gallery marks)
 * and a SMIL media overlay of the first chapter with a generated 1.2 s WAV clip (three clips).
 */
public final class EpubMaker
{
	private static final String XHTML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n"
			+ "<head><title>%s</title></head>\n<body>\n%s</body>\n</html>\n";

	private EpubMaker()
	{
	}

	/** Writes the book into file (its folder is made) and returns file. */
	public static File write(File file, String title, String author, String language) throws IOException
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			// The mimetype comes first and unpacked.
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mimetype);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">\n"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">" + escape(title) + "</dc:identifier>"
					+ "<dc:title>" + escape(title) + "</dc:title><dc:creator>" + escape(author) + "</dc:creator>"
					+ "<dc:language>" + language + "</dc:language><dc:subject>Story</dc:subject></metadata>\n<manifest>\n"
					+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
					+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"ch1-audio\"/>\n"
					+ "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
					+ "<item id=\"ch3\" href=\"ch3.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
					+ "<item id=\"ch1-audio\" href=\"ch1.smil\" media-type=\"application/smil+xml\"/>\n"
					+ "<item id=\"clip\" href=\"audio/ch1.wav\" media-type=\"audio/wav\"/>\n"
					+ "<item id=\"photos\" href=\"photos.plist\" media-type=\"application/x-plist\"/>\n"
					+ "<item id=\"my-cover-image\" href=\"images/cover.png\" media-type=\"image/png\"/>\n"
					+ "<item id=\"inner-cover-image-id\" href=\"images/inner.png\" media-type=\"image/png\"/>\n"
					+ "<item id=\"mill\" href=\"images/mill.png\" media-type=\"image/png\"/>\n"
					+ "<item id=\"photo1\" href=\"images/photo1.png\" media-type=\"image/png\"/>\n"
					+ "<item id=\"photo2\" href=\"images/photo2.png\" media-type=\"image/png\"/>\n"
					+ "<item id=\"photo2-wide\" href=\"images/photo2-wide.png\" media-type=\"image/png\"/>\n"
					+ "</manifest>\n<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/><itemref idref=\"ch3\"/></spine>\n"
					+ "<guide><reference type=\"cover\" title=\"Cover\" href=\"images/inner~iPhone.png\"/>"
					+ "<reference type=\"text\" title=\"Start\" href=\"ch1.xhtml\"/></guide>\n</package>\n");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
					+ "<docTitle><text>" + escape(title) + "</text></docTitle>\n<navMap>\n"
					+ "<navPoint id=\"n1\"><navLabel><text>The River</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>\n"
					+ "<navPoint id=\"n2\"><navLabel><text>The Hill</text></navLabel><content src=\"ch2.xhtml\"/>\n"
					+ "<navPoint id=\"n3\"><navLabel><text>Evening</text></navLabel><content src=\"ch2.xhtml#evening\"/></navPoint></navPoint>\n"
					+ "<navPoint id=\"n4\"><navLabel><text>Photos</text></navLabel><content src=\"ch3.xhtml\"/></navPoint>\n"
					+ "</navMap>\n</ncx>\n");
			put(zip, "OEBPS/ch1.xhtml", String.format(XHTML, "The River", "<h1 id=\"river\">The River</h1>\n"
					+ "<p id=\"p1\"><span id=\"s1\">The river ran past the old mill,</span> <span id=\"s2\">slow and brown in the summer light.</span>"
					+ "<a epub:type=\"noteref\" href=\"#n1\">1</a></p>\n"
					+ "<p id=\"p2\">Mina walked up <a href=\"ch2.xhtml#evening\">to the hill</a> with a <a href=\"http://example.org/map\">map</a>.</p>\n"
					+ "<p><img src=\"images/mill.png\" alt=\"The mill\"/></p>\n"
					+ "<aside epub:type=\"footnote\" id=\"n1\"><p>The mill was built in 1820.</p></aside>\n"));
			put(zip, "OEBPS/ch2.xhtml", String.format(XHTML, "The Hill", "<h1 id=\"hill\">The Hill</h1>\n"
					+ "<p>From the hill they could see the whole valley&nbsp;&mdash; green and wide.</p>\n"
					+ "<h2 id=\"evening\">Evening</h2>\n<p>\u5c71\u4e0a\u7684\u98ce\u5f88\u51c9\u3002\u6211\u4eec\u5728\u90a3\u91cc\u770b\u65e5\u843d\u3002</p>\n"));
			put(zip, "OEBPS/ch3.xhtml", String.format(XHTML, "Photos", "<h1>Photos</h1>\n"
					+ "<div class=\"gallery\" title=\"At the mill\" data-photo-index=\"0\"><p>Pictures of the mill.</p></div>\n"
					+ "<div class=\"gallery\" title=\"On the hill\" data-photo-index=\"1\"><p>Pictures from the hill.</p></div>\n"));
			put(zip, "OEBPS/ch1.smil", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body><seq>\n"
					+ clip("s1", "0s", "0.4s") + clip("s2", "0.4s", "0.8s") + clip("p2", "0:00:00.800", "1200ms") + "</seq></body></smil>\n");
			put(zip, "OEBPS/photos.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>photos</key><array>\n"
					+ "<dict><key>image</key><string>images/photo1.png</string><key>caption</key><string>The mill</string></dict>\n"
					+ "<dict><key>portrait</key><string>images/photo2.png</string><key>landscape</key><string>images/photo2-wide.png</string>"
					+ "<key>caption</key><string>The hill</string></dict>\n</array></dict></plist>\n");
			put(zip, "OEBPS/images/cover.png", png(60, 80, 0x3366cc));
			put(zip, "OEBPS/images/inner.png", png(64, 96, 0xcc6633));
			put(zip, "OEBPS/images/inner~iPhone.png", png(64, 96, 0xcc6633));
			put(zip, "OEBPS/images/mill.png", png(40, 30, 0x669933));
			put(zip, "OEBPS/images/photo1.png", png(32, 48, 0x999999));
			put(zip, "OEBPS/images/photo2.png", png(32, 48, 0x336699));
			put(zip, "OEBPS/images/photo2-wide.png", png(48, 32, 0x336699));
			put(zip, "OEBPS/audio/ch1.wav", wav(1200));
		}
		return file;
	}

	private static String clip(String id, String begin, String end)
	{
		return "<par><text src=\"ch1.xhtml#" + id + "\"/><audio src=\"audio/ch1.wav\" clipBegin=\"" + begin + "\" clipEnd=\"" + end + "\"/></par>\n";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException
	{
		put(zip, name, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A PNG of one colour (0xRRGGBB). */
	static byte[] png(int width, int height, int rgb) throws IOException
	{
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(raw, new Deflater()))
		{
			for (int y = 0; y < height; y++)
			{
				out.write(0);
				for (int x = 0; x < width; x++)
				{
					out.write(rgb >> 16);
					out.write(rgb >> 8);
					out.write(rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(int32(data.length));
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int value)
	{
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/** A WAV clip of a 440 Hz tone: 8 kHz, 8 bits, mono. */
	static byte[] wav(int millis)
	{
		int samples = millis * 8;
		byte[] wav = new byte[44 + samples];
		String header = "RIFF....WAVEfmt ";
		for (int i = 0; i < header.length(); i++)
			wav[i] = (byte) header.charAt(i);
		littleEndian(wav, 4, 36 + samples);
		littleEndian(wav, 16, 16);
		littleEndian(wav, 20, 1 | 1 << 16);
		littleEndian(wav, 24, 8000);
		littleEndian(wav, 28, 8000);
		littleEndian(wav, 32, 1 | 8 << 16);
		wav[36] = 'd';
		wav[37] = 'a';
		wav[38] = 't';
		wav[39] = 'a';
		littleEndian(wav, 40, samples);
		for (int i = 0; i < samples; i++)
			wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000));
		return wav;
	}

	private static void littleEndian(byte[] data, int at, int value)
	{
		for (int i = 0; i < 4; i++)
			data[at + i] = (byte) (value >> 8 * i);
	}
}

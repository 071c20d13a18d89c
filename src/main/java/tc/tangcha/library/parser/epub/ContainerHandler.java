package tc.tangcha.library.parser.epub;

import org.xml.sax.Attributes;

import tc.tangcha.library.core.xml.XmlReader;

final class ContainerHandler extends XmlReader
{
  private String fullPath;

  public final String getFullPath()
  {
    return this.fullPath;
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    // Matched case-insensitively. The first rootfile, the default rendition, is kept, and the
    // path stays null if none appears.
    if ("rootfile".equalsIgnoreCase(localName) && this.fullPath == null)
      this.fullPath = attributes.getValue("full-path");
  }
}

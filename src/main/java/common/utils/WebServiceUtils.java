package common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The utility class is used to get some information via network connection. And
 * using XMl file as a data source is the only way to get information.
 * 
 */
public class WebServiceUtils {

    /**
     * Utility class to read data from webservice.
     */
    public final static class XmlReader {
        private static final String TAG = XmlReader.class.getSimpleName();

        private XmlReader() {
        }

        /**
         * <code>readAsContentHandler</code> parse the xml at the given url.
         * 
         * @param handler
         * @param xmlUrl
         * @return
         * @deprecated use
         *             {@link #fromXmlToContentHandler(ContentHandler, String)}
         *             now.
         */
        @Deprecated
        public static <T extends ContentHandler> T readAsContentHandler(
                T handler, String xmlUrl) {
            // Same contract as fromXmlToContentHandler: the handler comes back on success, null on
            // any failure.
            return fromXmlToContentHandler(handler, xmlUrl);
        }

        /**
    	 * parse xml file. xml file could be in the android assets directory.
         * 
         * @param contentHandler
         *            xml parser used to process xml file.
         * @param xml
         *            xml file.
         * @return a content handler after processing xml file.
         */
        public static synchronized ContentHandler readAsContentHandler(
                ContentHandler contentHandler, File xml) {
            // A null file returns null without parsing.
            if (xml == null) {
                return null;
            }

			// Both readAsContentHandler overloads lock the XmlReader class, so they never parse at
			// the same time; fromXmlToContentHandler does not take the lock.
			try (InputStream xmlStream = new FileInputStream(xml)) {
	            InputSource is = new InputSource(xmlStream);

	            XMLReader reader = SaxUtils.getXMLReader();
	            reader.setContentHandler(contentHandler);
	            // On any error null is returned, even though the handler may already hold partial
	            // results.
	            reader.parse(is);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
                return null;
			} catch (IOException e) {
				e.printStackTrace();
                return null;
			} catch (SAXException e) {
				e.printStackTrace();
                return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
                return null;
			}

            return contentHandler;
        }

        /**
    	 * parse xml file. xml file could be a webstream.
         * 
         * @param contentHandler
         *            xml parser used to process xml file.
         * @param istr
         *            xml stream.
         * @return a content handler after processing xml file.
         */
        public static synchronized ContentHandler readAsContentHandler(
                ContentHandler contentHandler, InputStream istr) {
            // Built before the null check; with a null stream or handler the method returns null
            // and parses nothing.
            InputSource is = new InputSource(istr);

            // The stream is not closed here; that is left to the caller.
            if (istr != null && contentHandler != null) {
                try {
                    XMLReader reader = SaxUtils.getXMLReader();
                    reader.setContentHandler(contentHandler);
                    reader.parse(is);
                } catch (SAXException e) {
                    e.printStackTrace();
                    return null;
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }

            return contentHandler;
        }

        /**
         * <code>fromXmlToContentHandler</code> parse the xml at the given url
         * with the given content handler.
         * 
         * @param contentHandler
         * @param xmlUrl
         * @return the content handler, or null on failure.
         */
        public static <T extends ContentHandler> T fromXmlToContentHandler(
                T contentHandler, String xmlUrl) {
            // A null handler or empty url is logged as a warning and returns null.
            if (contentHandler == null || StringUtils.isEmpty(xmlUrl)) {
                LoggingUtils.warning(TAG,
                        "Contenthanlder or xmlUrl is null. Exit.");
                return null;
            }

            try (InputStream xmlStream = HttpConnectionUtils
                        .openHttpConnection(xmlUrl)) {
                // No stream from the connection returns null silently, with no log.
                if (xmlStream == null) {
                    return null;
                }

                InputSource is = new InputSource(xmlStream);

                // Each call gets a fresh reader with external entities turned off.
                XMLReader reader = SaxUtils.getXMLReader();
                reader.setContentHandler(contentHandler);
                reader.parse(is);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (SAXException e) {
                e.printStackTrace();
                return null;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return null;
            }

            // The same object that was passed in, now holding what the parse produced.
            return contentHandler;
        }
    }
    
}

package common.utils;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * The utility class is used to get SAX's parser, parser factory, and XMLReader.
 * 
 */
public class SaxUtils {
    /**
     * Using this method to get well configured SAXParser which can be used to
     * parse xml.
     * 
     * @return SAXParser
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static SAXParser getSAXParser() throws ParserConfigurationException,
            SAXException {
        // Each parser comes from a fresh factory with default settings; only getXMLReader turns
        // off external entities.
        return getSAXParserFactory().newSAXParser();
    }

    /**
     * Using this method to get well configured SAXParserFactory which can be
     * used to get a SAXPaser.
     * 
     * @return SAXParserFactory
     */
    public static SAXParserFactory getSAXParserFactory() {
        // A new factory per call, so no configuration carries over between parsers.
        return SAXParserFactory.newInstance();
    }

    /**
     * Using this method to get well parser a xml which can be used to parse
     * specific XML. External entities are disabled where the parser allows it.
     * 
     * @return XMLReader
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public static XMLReader getXMLReader() throws SAXException,
            ParserConfigurationException {
        // Features are switched off before the reader is returned, so they apply to every parse
        // through it.
        XMLReader reader = getSAXParser().getXMLReader();
        disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
        disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
        return reader;
    }

    /**
     * Turn off the given feature, ignoring parsers that do not know it.
     */
    private static void disableFeature(XMLReader reader, String feature) {
        // A parser that does not know a feature or cannot change it keeps its default for it; the
        // reader is still returned.
        try {
            reader.setFeature(feature, false);
        } catch (SAXNotRecognizedException e) {
            // feature unknown to this parser
        } catch (SAXNotSupportedException e) {
            // feature cannot be changed on this parser
        }
    }

    /**
     * common use of private constructor not be instantiated.
     */
    private SaxUtils() {
    }
}

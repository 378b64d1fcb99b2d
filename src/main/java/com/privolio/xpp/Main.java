/*
 * Parses items.xml into a new ItemLibrary by making a DataHandler, whose library handler is the
 * starting point, the content handler of a SAX reader.
 */
package com.privolio.xpp;

import com.elravo.enchantedrealm.models.ItemLibrary;
import com.privolio.xpp.handlers.BaseHandler.Type;
import com.privolio.xpp.handlers.DataHandler;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Main {

	public static void main(String[] args) throws SAXException, IOException {
		// XMLReaderFactory.createXMLReader reads this system property to choose the parser class,
		// so it has to be set before the reader is created.
		System.setProperty("org.xml.sax.driver","com.bluecast.xml.Piccolo");

		XMLReader parser = XMLReaderFactory.createXMLReader();
		DataHandler dh = new DataHandler();
		dh.setRootHandler(Type.Library, new ItemLibrary());
		parser.setContentHandler(dh);
		parser.parse("items.xml");
	}

}

/*
 * Reads a billing config XML with SAX and hands the result to an Android Handler. The static parse
 * method stores the handler, then runs a fresh instance as the SAX callback. The callbacks take
 * the four attributes of the bill element and build one PricingPoint per node element from the
 * text of its id, price and goods children, keyed by billing id. When the document ends, the
 * values are packed into a BillingConfig and sent as a message with what set to 1. Parser setup,
 * SAX and I/O failures are printed and passed to the Billing listener, if one is set, instead of
 * being thrown.
 */
package cn.evnefen.dmbillsdk;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BillConfigParser extends DefaultHandler {
	private HashMap<String, PricingPoint> pricingPoints;
	private PricingPoint currentPoint;
	private String currentTag;
	/**
	 * Static, so a second parse call replaces the handler used by every instance, including a
	 * parse still running.
	 */
	private static Handler handler = null;

	private String appId;
	private String serviceId;
	private String productId;
	private String payUrl;

	public BillConfigParser() {
	}

	/**
	 * SAX解析XML文件
	 * 
	 * @param is
	 *            输入流
	 * @param handle
	 */
	public static void parse(InputStream is, Handler handle) {

		// Set before parsing starts, because endDocument reads it to send the finished config.
		handler = handle;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			parser.parse(is, new BillConfigParser());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			if (Billing.getInstance().getmListener() != null) {
				Billing.getInstance().getmListener().onError("解析配置文件出错!");
			}
		} catch (SAXException e) {
			e.printStackTrace();
			if (Billing.getInstance().getmListener() != null) {
				Billing.getInstance().getmListener().onError("解析配置文件出错!");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (Billing.getInstance().getmListener() != null) {
				Billing.getInstance().getmListener().onError("解析配置文件出错!");
			}
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// currentTag is cleared on every end tag, so text that follows a closing tag is ignored
		// rather than written to the current point.
		if (this.currentTag != null) {

			String value = new String(ch, start, length);

			if (this.currentTag.equals("id")) {

				this.currentPoint.setBillingId(value);

			} else if (this.currentTag.equals("price")) {

				this.currentPoint.setPrice(value);

			} else if (this.currentTag.equals("goods")) {

				this.currentPoint.setPropName(value);
			}
		}

		super.characters(ch, start, length);
	}

	public void endDocument() throws SAXException {

		// With no handler the parsed data is discarded and no message is sent.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = 1;
			BillingConfig config = new BillingConfig();
			config.setAppId(appId);
			config.setServiceId(serviceId);
			config.setProductId(productId);
			config.setPayUrl(payUrl);
			config.setParams(pricingPoints);
			message.obj = config;
			handler.sendMessage(message);
		}
		super.endDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equals("bill")) {
			// Attributes are read by position, not by name, so their order in the bill element
			// decides which field each value fills; a missing position yields null.
			this.appId = attributes.getValue(0);
			this.serviceId = attributes.getValue(1);
			this.productId = attributes.getValue(2);
			this.payUrl = attributes.getValue(3);
		}

		if (qName.equals("node")) {

			// Starts a new point that the following id, price and goods text fills in.
			this.currentPoint = new PricingPoint();
		}

		this.currentTag = qName;
		super.startElement(uri, localName, qName, attributes);
	}

	public void startDocument() throws SAXException {

		super.startDocument();
		// A new map for each document, so points from an earlier parse are not carried over.
		this.pricingPoints = new HashMap<String, PricingPoint>();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals("node")) {

			// Keyed by billing id, so a later node with the same id replaces the earlier one.
			this.pricingPoints.put(this.currentPoint.getBillingId(),
					this.currentPoint);
		}

		this.currentTag = null;

		super.endElement(uri, localName, qName);
	}

}

/*
 * Loads a province, city and district hierarchy from the area.xml asset into memory once, then
 * answers lookups over it. The private constructor parses the asset using the application context
 * held in Const, and instance() caches the result for later calls. MyHandler, a SAX handler,
 * builds Province and City objects from province, city and area elements, reading each name from
 * its name attribute. The lookup methods walk provinceList linearly by exact name match and return
 * null when nothing matches.
 */
package com.galletra.util;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AddressParser {
	private ArrayList<Province> provinceList = new ArrayList<AddressParser.Province>();
	private static AddressParser intance = null;
	
	public static class Province {
		public String province = "";
		public ArrayList<City> cityList = new ArrayList<AddressParser.City>();
	}
	public static class City {
		public String city = "";
		public ArrayList<String> districtList = new ArrayList<String>();
	}
	
	/**
	 * Const.Application must be set before the first instance() call, since the asset is opened
	 * through it.
	 */
	private AddressParser() throws Exception {
		parse(Const.Application);
	}
	
	public static AddressParser instance() throws Exception {
		// intance stays null if the constructor throws, so a failed parse is retried on the next
		// call.
		if (intance == null) intance = new AddressParser();
		return intance;
	}
	
	public void parse(Context context) throws Exception {
		InputStream is = context.getAssets().open("area.xml");
		try {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill in localName, which MyHandler compares
		// against; without it, localName may be empty and no element would match.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		MyHandler handler = new MyHandler();
		parser.parse(is, handler);
		// The list is replaced only after a complete parse; if parsing throws, the previous list
		// remains and the stream is still closed.
		provinceList = handler.getAddressList();
		} finally {
			is.close();
		}
	}
	
	/**
	 * Returns the shared list itself, so any change a caller makes is seen by every later lookup.
	 */
	public ArrayList<Province> getProvinceList() {
		return provinceList;
	}
	
	public ArrayList<String> getProvinceStringList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i=0; i<provinceList.size(); ++i)
			list.add(provinceList.get(i).province);
		return list;
	}
	
	/**
	 * With no break, a province name that appears twice resolves to its last occurrence; a null
	 * argument throws once the list is non-empty.
	 */
	public ArrayList<String> getCityStringList(String province) {
		Province p = null;
		for (int i=0; i<provinceList.size(); ++i) {
			if (province.equals(provinceList.get(i).province)) {
				p = provinceList.get(i);
			}
		}
		if (p == null) return null;
		
		ArrayList<String> list = new ArrayList<String>();
		for (int i=0; i<p.cityList.size(); ++i) {
			list.add(p.cityList.get(i).city);
		}	
		
		return list;
	}
	
	public ArrayList<City> getCityList(String province) {
		Province p = null;
		for (int i=0; i<provinceList.size(); ++i) {
			if (province.equals(provinceList.get(i).province)) {
				p = provinceList.get(i);
				break;
			}
		}
		
		if (p == null) return null;
		
		return p.cityList;
	}
	
	/**
	 * The break leaves only the inner loop, so within one province the first matching city wins,
	 * but a later province with the same city name replaces it; the stored district list is
	 * returned, not a copy.
	 */
	public ArrayList<String> getAreaStringList(String city) {
		City c = null;
		for (int i=0; i<provinceList.size(); ++i) {
			for (int j=0; j < provinceList.get(i).cityList.size(); ++j) {
				if (city.equals(provinceList.get(i).cityList.get(j).city)) {
					c = provinceList.get(i).cityList.get(j);
					break;
				}
			}
		}
		
		if (c == null) return null;
		
		return c.districtList;
	}
	
	/**
	 * Keeps the element currently open at each level; when an element closes, endElement attaches
	 * the collected children to it, so a province holds its cities only after its end tag.
	 */
	private static class MyHandler extends DefaultHandler {
		private ArrayList<City> cityList;
		private ArrayList<String> areaList;
		private StringBuilder builder;
		private Province province;
		private City city;
		private String area = "";
		private ArrayList<Province> provinceList;
		
		public ArrayList<Province> getAddressList() {
			return provinceList;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			provinceList = new ArrayList<Province>();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("province")) {
				province = new Province();
				province.province= attributes.getValue("name");
				cityList = new ArrayList<City>();
			}
			else if (localName.equals("city")) {
				city = new City();
				city.city =  attributes.getValue("name");
				areaList = new ArrayList<String>();
			}
			else if (localName.equals("area")) {
				// Held until the matching end tag adds it to areaList.
				area = attributes.getValue("name");
			}
			builder.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (localName.equals("province")) {
				province.cityList = cityList;
				provinceList.add(province);
			}
			else if (localName.equals("city")) {
				city.districtList = areaList;
				cityList.add(city);
			}
			else if (localName.equals("area"))
				areaList.add(area);
		}
	}
}

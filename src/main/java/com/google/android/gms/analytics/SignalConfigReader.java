/*
 * Builds an AppConfig from XML by reflection. Each String or int field declared on AppConfig is
 * filled from the element of the same name, and then the resolution options are added. Anything
 * that throws inside the try makes the whole result null, so callers get either a full config or
 * nothing.
 */
package com.google.android.gms.analytics;

import java.lang.reflect.Field;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.CommonUtils;
import unnamed.ResolutionOption;

/**
 * Reads the signal config (assets/config.xml): one element per String/int field of AppConfig,
 * named as the field, with a "value" attribute; resolutionMp3 and the ResolutionOption elements
 * inside resolutionList carry the option's fields as attributes.
 */
public final class SignalConfigReader {
	/**
	 * Returns null when a field is missing or the text is not XML.
	 */
	public static AppConfig getSignal(String content) {
		try {
			Element root = GoogleAnalytics.XmlParser.parseDocument(content).getDocumentElement();
			AppConfig signal = new AppConfig();
			for (Field f : AppConfig.class.getDeclaredFields()) {
				// Only fields declared on AppConfig itself are read, not inherited ones, and
				// fields of other types keep whatever the constructor gave them.
				if (f.getType() == String.class || f.getType() == int.class) {
					// item(0) takes the first element of that name anywhere in the tree. When
					// there is none it gives null, and getAttribute then throws, which voids the
					// config.
					Element element = (Element) root.getElementsByTagName(f.getName()).item(0);
					f.set(signal, CommonUtils.toObject(f.getType(), element.getAttribute(AppConstants.PROP_VALUE)));
				}
			}

			// ResolutionOption elements are taken only from the first resolutionList, and they are
			// added in document order.
			NodeList options = ((Element) root.getElementsByTagName("resolutionList").item(0)).getElementsByTagName("ResolutionOption");
			for (int i = 0; i < options.getLength(); i++) {
				signal.resolutionList.add(getOption((Element) options.item(i)));
			}
			signal.resolutionMp3 = getOption((Element) root.getElementsByTagName("resolutionMp3").item(0));
			return signal;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	private static ResolutionOption getOption(Element element) {
		ResolutionOption option = new ResolutionOption();
		option.name = element.getAttribute("name");
		option.value = element.getAttribute(AppConstants.PROP_VALUE);
		option.width = CommonUtils.getInt(element.getAttribute("width"));
		// valueOf needs the exact enum constant name, case included. An unknown or empty name
		// throws, and the whole config comes back null.
		option.convertType = AppConstants.MediaKind.valueOf(element.getAttribute("convertType"));
		option.audioFileName = element.getAttribute("audioFileName");
		return option;
	}
}

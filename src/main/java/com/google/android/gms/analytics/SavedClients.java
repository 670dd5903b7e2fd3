/*
 * Keeps two XML files: the clients seen on each Wi-Fi network, and the ids accepted for good.
 * Every public method is synchronized on the class. Each one reloads its file from disk, changes
 * the DOM in memory and writes the whole file back, so no call works on a copy held over from an
 * earlier call. An absent or unreadable file reads as an empty root. Reads then give empty lists,
 * and the first save creates the file.
 */
package com.google.android.gms.analytics;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.AppConstants;
import unnamed.ClientInfo;
import unnamed.CommonUtils;
import unnamed.FileManager;

/**
 * The clients met on each Wi-Fi (clients.xml: Root > Wifi ssid= > Client name= ip= id=) and the
 * ids accepted permanently (accepted_clients.xml: Root > Client id=), kept in FOLDER_APP.
 */
public final class SavedClients {
	private static final String CLIENTS_FILE = "clients.xml";
	private static final String ACCEPTED_CLIENTS_FILE = "accepted_clients.xml";

	public static synchronized Vector<ClientInfo> getClients(String ssid) {
		Vector<ClientInfo> clients = new Vector<ClientInfo>();
		// findNode looks only at the root's direct children, and the ssid is matched ignoring
		// case.
		Element wifi = findNode(loadDocument(CLIENTS_FILE).getDocumentElement(), AppConstants.WIFINODE, "ssid", ssid);
		if (wifi != null) {
			NodeList nodes = wifi.getElementsByTagName(AppConstants.CLIENTNODE);
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				ClientInfo info = new ClientInfo();
				info.name = node.getAttribute("name");
				info.ip = node.getAttribute("ip");
				info.id = node.getAttribute("id");
				clients.add(info);
			}
		}
		return clients;
	}

	public static synchronized void saveClients(String ssid, ClientInfo info) {
		Document doc = loadDocument(CLIENTS_FILE);
		Element wifi = findNode(doc.getDocumentElement(), AppConstants.WIFINODE, "ssid", ssid);
		if (wifi == null) {
			// The first client saved for a network creates that network's Wifi element under the
			// root.
			wifi = (Element) doc.getDocumentElement().appendChild(doc.createElement(AppConstants.WIFINODE));
			wifi.setAttribute("ssid", ssid);
		}
		// Within a network a client is keyed by ip: a known ip has its name and id overwritten, so
		// each ip keeps one entry.
		Element node = findNode(wifi, AppConstants.CLIENTNODE, "ip", info.ip);
		if (node == null) {
			node = (Element) wifi.appendChild(doc.createElement(AppConstants.CLIENTNODE));
		}
		node.setAttribute("name", info.name);
		node.setAttribute("ip", info.ip);
		node.setAttribute("id", info.id);
		saveDocument(doc, CLIENTS_FILE);
	}

	public static synchronized Vector<String> getAcceptedClients() {
		Vector<String> ids = new Vector<String>();
		// Unlike findNode, getElementsByTagName searches the whole tree, so Client elements at any
		// depth are returned.
		NodeList nodes = loadDocument(ACCEPTED_CLIENTS_FILE).getElementsByTagName(AppConstants.CLIENTNODE);
		for (int i = 0; i < nodes.getLength(); i++) {
			ids.add(((Element) nodes.item(i)).getAttribute("id"));
		}
		return ids;
	}

	public static synchronized void saveAcceptedClient(String id) {
		Document doc = loadDocument(ACCEPTED_CLIENTS_FILE);
		// An id that is already present, ignoring case, leaves the file unwritten, so duplicates
		// never build up.
		if (findNode(doc.getDocumentElement(), AppConstants.CLIENTNODE, "id", id) == null) {
			((Element) doc.getDocumentElement().appendChild(doc.createElement(AppConstants.CLIENTNODE))).setAttribute("id", id);
			saveDocument(doc, ACCEPTED_CLIENTS_FILE);
		}
	}

	public static synchronized void removeAcceptedClient(String id) {
		Document doc = loadDocument(ACCEPTED_CLIENTS_FILE);
		Element node = findNode(doc.getDocumentElement(), AppConstants.CLIENTNODE, "id", id);
		if (node != null) {
			doc.getDocumentElement().removeChild(node);
			saveDocument(doc, ACCEPTED_CLIENTS_FILE);
		}
	}

	public static synchronized void deleteAcceptedClients() {
		// Deletes the whole file, so the next read finds it absent and returns an empty list.
		FileManager.removeFile(AppConstants.FOLDER_APP, ACCEPTED_CLIENTS_FILE);
	}

	// The saved file, or an empty Root when it is absent or unreadable.
	private static Document loadDocument(String fileName) {
		String content = FileManager.readFileAsString(AppConstants.FOLDER_APP, fileName);
		// An empty file is treated like an absent one. A parse failure gives null and falls
		// through to the empty root.
		Document doc = CommonUtils.isNullOrEmpty(content) ? null : GoogleAnalytics.XmlParser.parseDocument(content);
		return doc != null ? doc : GoogleAnalytics.XmlParser.parseDocument("<" + AppConstants.ROOT_NODE + "/>");
	}

	private static void saveDocument(Document doc, String fileName) {
		try {
			// Failures are only printed, so the caller is not told when the change did not reach
			// the disk.
			FileManager.saveFile(CommonUtils.serializeDocument(doc).getBytes("UTF-8"), AppConstants.FOLDER_APP, fileName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// The direct child named tagName whose attribute equals value (ignoring case), else null.
	private static Element findNode(Element parent, String tagName, String attribute, String value) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// getChildNodes also returns text nodes, such as the whitespace between elements, so
			// only elements are tested.
			if (nodes.item(i) instanceof Element) {
				Element node = (Element) nodes.item(i);
				// A null value matches nothing, since equalsIgnoreCase(null) is false.
				if (node.getTagName().equals(tagName) && node.getAttribute(attribute).equalsIgnoreCase(value)) {
					return node;
				}
			}
		}
		return null;
	}
}

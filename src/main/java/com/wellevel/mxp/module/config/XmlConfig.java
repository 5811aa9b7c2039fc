/*
 * Reads and edits one XML document held by an XmlStore built from an Android Context, and loads or
 * saves that document. Typed reads look a node up by name, convert its text, and fall back to the
 * caller's default when the node is absent or conversion throws. Every edit first resolves its
 * path to a node list and acts only when exactly one node matches. It then creates new attributes
 * or elements from the store's own document and attaches them through the store's static helpers.
 * The no-argument constructor leaves the store null, so the Context constructor must be used
 * before any other method.
 */
package com.wellevel.mxp.module.config;

import android.content.Context;

import com.wellevel.mxp.module.storage.file.XmlStore;
import com.solvador.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml 설정값을 불러오고 저장하는 클래스.<br>
 */
public class XmlConfig {

  private static final String LOG_TAG = "Core";

  /**
   * The single store that every method here reads from and mutates; it stays null when the
   * no-argument constructor is used.
   */
  private com.wellevel.mxp.module.storage.file.XmlStore xmlDoc;

  public XmlConfig() {}

  public XmlConfig(Context context) {
    super();
    xmlDoc = new com.wellevel.mxp.module.storage.file.XmlStore(context);
  }

  /**
   * 지정된 path 에 존재하는 XML 돔 element에서 지정된 child element를 제거한다.
   */
  public final boolean deleteElement(String path, String name) {
    // Only the first child whose node name equals name is removed, and the result is what the
    // store's removeChild reports. A path matching zero or several nodes, blank arguments, or no
    // child with that name all give false.
    NodeList nodeList = xmlDoc.getNodeList(path);
    if (path == null || path.trim().length() == 0) {
      return false;
    }
    if (name == null || name.trim().length() == 0) {
      return false;
    }
    if (nodeList == null || nodeList.getLength() != 1) {
      return false;
    }
    Node node = nodeList.item(0);
    Element targetElement = (Element) node;

    NodeList childList = targetElement.getChildNodes();
    int listLength = childList.getLength();
    Node childNode;
    // Child nodes are scanned in document order, so with two children named "item" only the
    // earlier one is removed.
    for (int i = 0; i < listLength; i++) {
      childNode = childList.item(i);

      if (childNode.getNodeName().equals(name)) {
        Element ds = (Element) childNode;
        boolean isRemoved =
            com.wellevel.mxp.module.storage.file.XmlStore.removeChild(targetElement, ds);
        return isRemoved;
      }
    }
    return false;
  }

  /**
   * 지정된 path에 존재하는 엘리먼트의 속성들 중에서 지정된 이름의 속성을 제거한다.
   */
  public final boolean deleteAttribute(String path, String targetNodeName) {
    NodeList nodeList = xmlDoc.getNodeList(path);
    boolean isDropped = false;
    if ((path == null || path.trim().length() == 0)
        || (targetNodeName == null || targetNodeName.trim().length() == 0)
        || (nodeList == null || nodeList.getLength() != 1)) {
      return false;
    } else {
      Node node = nodeList.item(0);
      Element element = (Element) node;
      // When the element has no attribute with this name, getNamedItem yields null and that null
      // is handed to the store, whose return value becomes the result.
      Node attributeNode = (Node) element.getAttributes().getNamedItem(targetNodeName);
      isDropped = com.wellevel.mxp.module.storage.file.XmlStore.removeAttributeNode(element,
          (Attr) attributeNode);
    }
    return isDropped;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public final NodeList getNodes(String path) {
    return xmlDoc.getNodeList(path);
  }

  @SuppressWarnings("rawtypes")
  public final Element getElement(String path) {
    return xmlDoc.getElement(path);
  }

  public final String[] getValues(String fileName, String parentName, String childrenName) {
    return xmlDoc.getTextValues(fileName, parentName, childrenName);
  }

  public final String[] getAttributeValues(String fileName, String attrName) {
    return xmlDoc.getAttributeValues(fileName, attrName);
  }

  public final int countElements(String fileName, String elementName) {
    return xmlDoc.countNodes(fileName, elementName);
  }

  /**
   * 지정된 이름의 설정값을 boolean 으로 불러온다.
   */
  private boolean getBoolean(String nodeName, boolean defaultBoolean) {
    // The default is boxed into result so that both branches return through one unboxing.
    Object result = defaultBoolean;

    try {
      boolean hasNode = xmlDoc.hasNode(nodeName);

      if (hasNode) {
        // Boolean.valueOf is true only for "true" in any letter case, so node text such as "yes"
        // or "1" reads as false rather than as the default.
        result = Boolean.valueOf(xmlDoc.getNodeText(nodeName)).booleanValue();
      }
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
    }

    return ((Boolean) result).booleanValue();
  }

  /**
   * 지정된 이름의 노드를 불러온다.
   */
  private Node getNode(String nodeName) {
    return xmlDoc.getNode(nodeName);
  }

  private long getLong(String nodeName, int defaultLong) {
    // The int default is widened to long. Text that does not parse as a long, for example "12a",
    // throws inside the try and is logged, and the default is kept.
    Object result = (long) defaultLong;

    try {
      boolean hasNode = xmlDoc.hasNode(nodeName);
      if (hasNode) {
        String text = xmlDoc.getNodeText(nodeName);

        result = new Long(text);
      }
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
    }

    return ((Long) result).longValue();
  }

  /**
   * There is no exception handling here; a node that exists but whose text comes back null still
   * returns the default.
   */
  public final String getString(String nodeName, String defaultString) {
    Object result = defaultString;

    boolean hasNode = xmlDoc.hasNode(nodeName);
    if (hasNode) {
      String text = xmlDoc.getNodeText(nodeName);

      if (text != null) {
        result = text;
      }
    }

    return (String) result;
  }

  /**
   * Maps each non-text child's node name to its full text content. A later child with the same
   * name overwrites an earlier one, so <a><b>1</b><b>2</b></a> gives {b=2}. The map is empty when
   * the path matches zero or several nodes or when anything throws.
   */
  public final HashMap getElementChildren(String parentName) {
    HashMap returnMap = new HashMap();

    try {
      NodeList nodeList = xmlDoc.getNodeList(parentName);

      if (nodeList.getLength() == 1) {
        Node node = nodeList.item(0);
        NodeList childList = node.getChildNodes();
        int listLength = childList.getLength();
        Node childNode;
        for (int i = 0; i < listLength; i++) {
          childNode = childList.item(i);
          // This skips the whitespace text between elements; comment and CDATA nodes are not text
          // nodes, so they are still added under their node names.
          if (childNode.getNodeType() != Node.TEXT_NODE) {
            returnMap.put(childNode.getNodeName(), childNode.getTextContent());
          }
        }
      }
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
    }
    return returnMap;
  }

  /**
   * 설정된 이름으로 설정값을 불러오다.
   */
  private int getInt(String nodeName, int i) {
    // Same pattern as getLong: "007" gives 7, while " 7" or an empty string throws, is logged, and
    // returns the default i.
    Object result = new Integer(i);
    try {
      boolean hasNode = xmlDoc.hasNode(nodeName);
      if (hasNode) {
        String text = xmlDoc.getNodeText(nodeName);

        result = Integer.valueOf(text);
      }
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
    }
    return ((Integer) result).intValue();
  }

  public final boolean saveFile(String filepath, String fileName) {
    return xmlDoc.save(filepath, fileName);
  }

  public final boolean loadFile(String filepath, String targetfile, boolean useAssets) {
    return xmlDoc.load(filepath, targetfile, useAssets);
  }

  public final boolean initData(String rootName) {
    return xmlDoc.initialize(rootName);
  }

  public final String getAttribute(String nodeName, String attributeName) {
    return xmlDoc.getAttributeValue(nodeName, attributeName);
  }

  /**
   * The single matched node is cast to Attr, so the path must address the attribute itself. A path
   * to an element throws ClassCastException, which is logged, and false is returned.
   */
  public final boolean setAttributeValue(String targetNodeName, String value) {
    boolean isSet = false;
    try {
      if (targetNodeName == null || targetNodeName.trim().length() == 0) {
        return false;
      } else if (value == null) {
        return false;
      }

      NodeList nodeList = xmlDoc.getNodeList(targetNodeName);


      if (nodeList.getLength() != 1) {
        return false;
      }
      Node node = nodeList.item(0);
      Attr attr = (Attr) node;

      // For an attribute node, setTextContent replaces its value.
      attr.setTextContent(value);
      isSet = true;
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
    }
    return isSet;
  }

  /**
   * attrValue is not checked and may be null. Any exception, including a name the document
   * rejects, is logged and returns false.
   */
  public final boolean addAttribute(String targetNode, String attrName, String attrValue) {

    try {
      if (targetNode == null || targetNode.trim().length() == 0) {
        return false;
      }

      if (attrName == null || attrName.trim().length() == 0) {
        return false;
      }

      NodeList nodeList = xmlDoc.getNodeList(targetNode);

      if (nodeList.getLength() != 1) {
        return false;
      }
      Node node = nodeList.item(0);
      // The attribute is created by the store's document so that it belongs to the same document
      // as the target element.
      Attr attr = xmlDoc.getDocument().createAttribute(attrName);
      attr.setTextContent(attrValue);
      com.wellevel.mxp.module.storage.file.XmlStore.addAttribute((Element) node, attr);
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
      return false;
    }

    return true;
  }

  /**
   * One attribute is added per map entry, in the map's key order. Keys and values must be Strings.
   * If a later entry throws, the attributes already added stay and the method returns false.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public final boolean addAttributes(String targetNode, Map arrt) {
    try {
      if (targetNode == null || targetNode.trim().length() == 0) {
        return false;
      }

      if (arrt == null || arrt.isEmpty()) {
        return false;
      }

      NodeList nodeList = xmlDoc.getNodeList(targetNode);

      if (nodeList.getLength() != 1) {
        return false;
      }
      Node node = (Node) nodeList.item(0);
      for (Object key : arrt.keySet()) {
        Attr attr = xmlDoc.getDocument().createAttribute((String) key);
        attr.setTextContent((String) arrt.get(key));
        com.wellevel.mxp.module.storage.file.XmlStore.addAttribute((Element) node, attr);
      }
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
      return false;
    }

    return true;
  }

  /**
   * Adds one new child element per map entry, named by the key and holding the value as its text.
   * Entries added before an exception remain in the document.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public final boolean addElements(String targetNode, Map arrt) {
    try {
      if (targetNode == null || targetNode.trim().length() == 0) {
        return false;
      }

      if (arrt == null || arrt.isEmpty()) {
        return false;
      }

      NodeList nodeList = xmlDoc.getNodeList(targetNode);

      if (nodeList.getLength() != 1) {
        return false;
      }
      Element element;
      Node node = (Node) nodeList.item(0);
      for (Object key : arrt.keySet()) {
        element = xmlDoc.getDocument().createElement((String) key);
        element.setTextContent((String) arrt.get(key));
        com.wellevel.mxp.module.storage.file.XmlStore.addChild((Element) node, element);
      }
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
      return false;
    }

    return true;
  }

  /**
   * setTextContent replaces every existing child of the element, including child elements, with
   * the given text.
   */
  public final boolean setElementText(String targetNode, String text) {
    try {
      if (targetNode == null || targetNode.trim().length() == 0) {
        return false;
      }

      NodeList nodeList = xmlDoc.getNodeList(targetNode);

      if (nodeList.getLength() != 1) {
        return false;
      }
      Node node = nodeList.item(0);
      Element element = (Element) node;
      element.setTextContent(text);
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
      return false;
    }

    return true;
  }

  /**
   * Despite its name, text is the tag of the new child element, and value becomes that child's
   * text content.
   */
  public final boolean addElement(String targetNode, String text, String value) {
    try {
      if (targetNode == null || targetNode.trim().length() == 0) {
        return false;
      }

      if (text == null || text.trim().length() == 0) {
        return false;
      }

      NodeList nodeList = xmlDoc.getNodeList(targetNode);

      if (nodeList.getLength() != 1) {
        return false;
      }
      Node node = nodeList.item(0);
      Element element = xmlDoc.getDocument().createElement(text);
      element.setTextContent(value);
      com.wellevel.mxp.module.storage.file.XmlStore.addChild((Element) node, element);
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
      return false;
    }

    return true;
  }
}

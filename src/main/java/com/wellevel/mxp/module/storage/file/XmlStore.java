/*
 * Wraps a DOM document that initialize builds empty around one root element, or that load parses
 * from a file or an Android asset; save writes it back as indented XML. The query methods compile
 * XPath expressions, built by string concatenation, against that shared document. Most of them
 * check the xpath field first and return a default (null, 0, false or an empty list) when neither
 * initialize nor load has set it up. Static helpers edit elements and attributes directly and
 * report the outcome as a boolean. resolveUri combines a base and a relative URI using the
 * path-splitting helpers.
 */
package com.wellevel.mxp.module.storage.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.solvador.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlStore implements DataStore {
  private DocumentBuilderFactory    builderFactory;
  private DocumentBuilder           builder;
  private Document                  document;
  private XPathFactory              xpathFactory;
  private XPath                     xpath;
  /**
   * Read only by load when fromAsset is true; stays null when the no-argument constructor is used.
   */
  private Context                   context  = null;
  /**
   * Holds the asset stream for the duration of one parse; load closes it in a finally block.
   */
  private InputStream               inputStream    = null;
  private static final String TAG = "Core";
  

  public XmlStore() {}

  public XmlStore(Context context) {
    super();
    this.context = context;
  }

  /**
   * Keeps segments in FIFO order so they come out left to right, e.g. "./a/b" yields ".", "a",
   * "b".
   */
  public static Queue splitPathToQueue(String path) {
    Queue<String> queue = new LinkedBlockingQueue<String>();
    splitPath(queue, path);

    return queue;
  }

  /**
   * The same split pushed onto a Stack, so pop returns the last segment first.
   */
  public static Stack splitPathToStack(String path) {
    Stack<String> stack = new Stack<String>();
    splitPath(stack, path);

    return stack;
  }

  /**
   * Adds each piece before a "/" and then the remainder, so leading, doubled or trailing slashes
   * produce empty segments: "/a/" gives "", "a", "". Input with no slash yields one segment, the
   * whole string.
   */
  private static void splitPath(Collection resultContainer, String path) {
    int start = path.indexOf("/");
    while (start != -1) {
      resultContainer.add(path.substring(0, start));
      path = path.substring(start + 1);
      start = path.indexOf("/");
    }

    resultContainer.add(path);
  }

  /**
   * These setters and adders pass straight to the DOM call and always return true; a DOMException
   * propagates instead of becoming false.
   */
  public static boolean setText(Attr attr, String text) {
    attr.setTextContent(text);

    return true;
  }

  public static boolean setText(Element elem, String text) {
    elem.setTextContent(text);

    return true;
  }

  public static boolean addAttribute(Element elem, Attr attr) {
    elem.setAttributeNode(attr);

    return true;
  }

  public static boolean addChild(Element elem, Element child) {
    elem.appendChild(child);

    return true;
  }

  private static String resolveUri(String baseUri, String childUri) throws Exception {
    URI baseUriObj = new URI(baseUri);

    String schemeAndHost = baseUriObj.getScheme() + "://";
    String basePath = baseUriObj.getAuthority() != null ?
        baseUriObj.getAuthority() + "/" + baseUriObj.getPath() : baseUriObj.getPath();

    URI childUriObj = new URI(childUri);
    // A child with a scheme counts as absolute, and only its path part is returned, without its
    // scheme or host.
    boolean isRelativePath = childUriObj.getScheme() == null || childUriObj.getScheme().length() <= 0;

    String childPath = childUriObj.getPath();

    // Normalises the child so its first queued segment is a navigation step: "c.xml" and "/c.xml"
    // both become "./c.xml", while "../" or "./" prefixes stay as they are.
    if (isRelativePath) {
      if (childPath.startsWith("../") || childPath.startsWith("./")) {
      } else if (childPath.startsWith("/")) {
        childPath = "." + childPath;
      } else {
        childPath = "./" + childPath;
      }

      Queue<String> childStack = splitPathToQueue(childPath);
      Stack<String> baseStack = splitPathToStack(basePath);

      // Drops the base's last segment, its file name, so the child resolves against the containing
      // directory; "h", "", "a", "b.xml" becomes "h", "", "a".
      baseStack.pop();

      // "." is ignored, ".." pops one base segment, and any other segment is pushed. A ".." past
      // the bottom makes Stack.pop throw EmptyStackException, which leaves through the throws
      // clause.
      while (!childStack.isEmpty()) {
        String s = childStack.poll();
        if (s.equals("..")) {
          baseStack.pop();
        } else if (s.equals(".")) {
          // Do Nothing
        } else {
          baseStack.push(s);
        }
      }

      String resultPath = "";

      // Rebuilds the path from the top of the stack down, prefixing each element with "/" except
      // the one popped while a single element remains below it; the relative result is then the
      // base scheme, "://" and this path.
      while (!baseStack.isEmpty()) {
        String element = baseStack.pop();
        resultPath = (baseStack.size() == 1 ? "" : "/") + element + resultPath;
      }

      childPath = schemeAndHost + resultPath;
    }

    return childPath;
  }

  /**
   * Removes the first child named childNodeName under the first node, in the order of the XPath
   * result, that has such a child. Returns true whether or not anything was removed, and false
   * only when xpath is unset or the expression fails.
   */
  private boolean removeChildNode(String xPath, String childNodeName) {
    if(xpath == null) return false;
    
    Node targetNode = null;
    try {
      XPathExpression expr = xpath.compile(xPath);
      NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node n = nodeList.item(i);
        NodeList childNodes = n.getChildNodes();
        int childLength = childNodes.getLength();
        for(int j = 0; j < childLength; j++) {
          Node item = childNodes.item(j);
          if(item.getNodeName().equals(childNodeName)) {
            targetNode = item;
            n.removeChild(targetNode);
            
            return true;
          }
        }
      }
      
      return true;
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
      return false;
    }
  }

  /**
   * The same removal on one parent element: only the first matching child goes, and no match still
   * yields true.
   */
  private static boolean removeChildByName(Element parentNode, String childNodeName) {
    try {
      Node targetNode = null;
      NodeList childNodes = parentNode.getChildNodes();
      int childLength = childNodes.getLength();
      
      for (int j = 0; j < childLength; j++) {
        Node item = childNodes.item(j);
        if (item.getNodeName().equals(childNodeName)) {
          targetNode = item;
          parentNode.removeChild(targetNode);
          break;
        }
      }
    } catch (Exception e) {
      LogUtil.log(TAG, e);
      return false;
    }
    
    return true;
  }

  /**
   * An exception from the DOM call, such as the attribute not belonging to the element, is logged
   * and turned into false; removeChild below follows the same pattern.
   */
  public static boolean removeAttributeNode(Element element, Attr attr) {
    try {
      element.removeAttributeNode(attr);
    } catch (Exception e) {
      LogUtil.log(TAG, e);
      return false;
    }

    return true;
  }

  public static boolean removeChild(Element element, Element child) {
    try {
      element.removeChild(child);
    } catch (Exception e) {
      LogUtil.log(TAG, e);
      return false;
    }

    return true;
  }

  /**
   * Removes the attribute from the first node the expression selects, with the result cast to
   * Element.
   */
  private boolean removeAttributeByXPath(String xPath, String attributeName) {
    if(xpath == null) return false;
    
    try {
      XPathExpression expr = xpath.compile(xPath);
      Element targetNode = (Element) expr.evaluate(document, XPathConstants.NODE);
      targetNode.removeAttribute(attributeName);
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
      return false;
    }
    
    return true;
  }

  private static boolean removeAttributeByName(Element elem, String attrName) {
    try {
      elem.removeAttribute(attrName);
    } catch (Exception e) {
      LogUtil.log(TAG, e);
      return false;
    }
    
    return true;
  }

  /**
   * Counts nodes at "/parent/node", or at "/node" when parentNode is null or the literal string
   * "null"; e.g. ("root", "item") compiles "/root/item". Returns 0 when xpath is unset or the
   * expression is invalid.
   */
  public final int countNodes(String parentNode, String nodeValue) {
    int nodeCnt = 0;

    try {
      if (xpath == null) {
        return nodeCnt;
      }
      XPathExpression expr = null;
      if(parentNode != null && !parentNode.equals("null")){
        expr = xpath.compile("/" + parentNode + "/" + nodeValue);
      }else{
        expr = xpath.compile("/" + nodeValue);
      }
      NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

      nodeCnt = nodeList.getLength();
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return nodeCnt;
  }

  /**
   * Returns the name of the document's first child, which for a document built by initialize is
   * the root element; unlike the XPath queries, this needs document to be non-null.
   */
  public final String getRootName() {
    return document.getFirstChild().getNodeName();
  }

  public final String getNodeText(String xPath) {
    String resultStr = null;

    try {
      if (xpath == null) {
        return resultStr;
      }
      // "//" matches the name anywhere in the tree. Text comes back only when exactly one node
      // matches and it has exactly one child node, such as a lone text node; several matches or
      // mixed content give null.
      XPathExpression expr = xpath.compile("//" + xPath);
      NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

      if (nodeList.getLength() == 1 && nodeList.item(0).getChildNodes().getLength() == 1) {
        resultStr = nodeList.item(0).getTextContent();
      }
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return resultStr;
  }

  public final String getAttributeValue(String nodeName, String attributeName) {
    String resultStr = null;

    try {
      if (xpath == null) {
        return resultStr;
      }
      // XPath STRING evaluation yields an empty string, not null, when the node or attribute is
      // absent; null comes back only when xpath is unset or the expression fails.
      XPathExpression expr = xpath.compile("/" + nodeName + "/@" + attributeName);
      resultStr = (String) expr.evaluate(document, XPathConstants.STRING);
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return resultStr;
  }

  public final ArrayList getChildElements(String nodeName) {
    ArrayList<Node> elementList = new ArrayList<Node>();
    // getNode does not check xpath itself, so this check keeps an unset store from throwing and
    // gives an empty list.
    Node parentNode = xpath == null ? null : getNode(nodeName);
    if (parentNode == null) {
      return elementList;
    }
    NodeList nodeList = parentNode.getChildNodes();
    for (int nodeCount = 0; nodeCount < nodeList.getLength(); nodeCount++) {
      // Keeps element nodes only, so whitespace text, comments and similar children between
      // elements are skipped.
      if (nodeList.item(nodeCount).getNodeType() == Node.ELEMENT_NODE) {
        elementList.add(nodeList.item(nodeCount));
      }
    }

    return elementList;
  }

  public final Document getDocument() {
    return document;
  }

  public final Element getElement(String nodeName) {
    Element elem = null;
    try {
      if (xpath == null) {
        return elem;
      }
      XPathExpression expr = xpath.compile("/" + nodeName);
      elem = (Element) expr.evaluate(document, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return elem;
  }

  /**
   * Unlike the other queries, this dereferences xpath without a null check, so initialize or load
   * must have run first.
   */
  public final Node getNode(String nodeName) {
    Node node = null;
    try {
      XPathExpression expr = xpath.compile("/" + nodeName);
      node = (Node) expr.evaluate(document, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return node;
  }

  public final NodeList getNodeList(String nodeName) {
    NodeList nodeList = null;
    try {
      if (xpath == null) {
        return nodeList;
      }
      XPathExpression expr = xpath.compile("/" + nodeName);
      nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return nodeList;
  }

  @Override
  public final boolean initialize(String rootNode) {
    boolean	result = false;
    try {
      xpathFactory = XPathFactory.newInstance();
      xpath = xpathFactory.newXPath();
      builderFactory = DocumentBuilderFactory.newInstance();
      builder = builderFactory.newDocumentBuilder();
      document = builder.newDocument();
      Element rootElem = document.createElement(rootNode);
      document.appendChild(rootElem);
      result = true;
    } catch (ParserConfigurationException e) {
      LogUtil.log(TAG, e);
    }

    return result;
  }

  @Override
  public final boolean save(String path, String filename) {
    boolean result = false;
    File outputFile = new File(path, filename);
    TransformerFactory tFactory = TransformerFactory.newInstance();
    Transformer transform = null;

    try {
      transform = tFactory.newTransformer();
      transform.setOutputProperty(OutputKeys.INDENT, "yes");
    } catch (TransformerConfigurationException e) {
      LogUtil.log(TAG, e);
      return result;
    }

    DOMSource domSrc = new DOMSource(document);
    StreamResult streamRslt = new StreamResult(outputFile);
    try {
      transform.transform(domSrc, streamRslt);
      result = true;
    } catch (TransformerException e) {
      LogUtil.log(TAG, e);      
    }
    
    return result;
  }

  @Override
  public final boolean load(String path, String fileName, boolean fromAsset) {
    boolean result = false;
    // The factory, builder and xpath are created here only if absent, so load works on a fresh
    // instance without initialize and reuses them afterwards.
    if (builderFactory == null) {
      builderFactory = DocumentBuilderFactory.newInstance();
    }

    if (builder == null) {
      try {
        builder = builderFactory.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
        LogUtil.log(TAG, e);
        return result;
      }
    }

    if (xpath == null) {
      xpathFactory = XPathFactory.newInstance();
      xpath = xpathFactory.newXPath();
    }

    try {
      if (fromAsset) {
        // Asset loading dereferences context, so it needs the Context constructor.
        AssetManager assets = context.getResources().getAssets();
        // Null or the literal string "null" means the asset root, which is listed as "".
        if (path == null || path.equals("null")) {
          path = "";
        }
        String[] files = assets.list(path);
        int findFile = 0;
        boolean isXML = false;
        int filesLen = files.length;
        // Only an exact name match in the listed asset folder counts; the copy under
        // getFilesDir()/path is looked up only after such a match.
        for (findFile = 0; findFile < filesLen; findFile++) {
          if (files[findFile].equals(fileName)) {
            isXML = true;
            // XML 파일이 이미 변경되어 저장되었을 경우 변경 파일 적용하기 위함.
            if (new File(context.getFilesDir().getPath() + "/" + path, fileName).exists()) {
              File file = new File(context.getFilesDir().getPath() + "/" + path, fileName);
              document = builder.parse(file);
              result = true;
              return result;
            } else {
              if (path == null || path.equals("")) {
                inputStream = assets.open(fileName);
              } else {
                inputStream = assets.open(path + "/" + fileName);
              }
              try {
                document = builder.parse(inputStream);
              } finally {
                inputStream.close();
              }
              result = true;
              return result;
            }
          }
        }
        // Reached only when the loop found no match, since each match returns early; the failure
        // is logged and false returned.
        if (!isXML && (findFile == files.length)) {
          LogUtil.log(TAG, "Invalid file path/name");
          return result;
        }
      } else {
        // Outside assets, the file is parsed straight from path/fileName, with no lookup in the
        // files directory.
        File file = new File(path, fileName);
        document = builder.parse(file);
      }
      // Parse and I/O errors are logged and leave result false; document keeps its previous value
      // because it is assigned only after a successful parse.
      result = true;
    } catch (SAXException e) {
      LogUtil.log(TAG, e);
    } catch (IOException e) {
      LogUtil.log(TAG, e);
    }

    return result;
  }

  /**
   * Collects the named attribute from each node that "/parent" selects. The first pass counts the
   * nodes carrying it, so the array has exact size. Nodes without the attribute are skipped, so
   * indices do not line up with nodes: with three nodes where only the first and third carry it,
   * the result has length 2. Any exception, including a selected node with no attribute map, gives
   * null.
   */
  public final String[] getAttributeValues(String parent, String attribute) {
    String[] values = null;
    try {
      if (xpath == null) {
        return values;
      }
      XPathExpression expr = xpath.compile("/" + parent);
      NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
      int length = nodeList.getLength();
      
      // 1. attribute 유무 확인 후 values 생성
      int count = 0;
      for (int i = 0; i < length; i++) {
        Node node = nodeList.item(i);
        NamedNodeMap map = node.getAttributes();
        Node attr = map.getNamedItem(attribute);      
        if(attr != null) {
          count++;
        }
      }

      values = new String[count];
      int index = 0;
      for (int i = 0; i < length; i++) {
        Node node = nodeList.item(i);
        NamedNodeMap map = node.getAttributes();
        Node attr = map.getNamedItem(attribute);

        // 2. attr이 널이 아닌 경우에만 결과값 대입
        if(attr != null) {
          values[index++] = attr.getNodeValue();
        }
      }

    } catch (Exception e) {
      LogUtil.log(TAG, e);
      return null;
    }

    return values;
  }

  public final String[] getTextValues(String root, String node, String attr) {
    String[] values = null;
    try {
      if (xpath == null) {
        return values;
      }
      XPathExpression expr = null;
      
      if(root != null && !root.equals("null")){
        // E.g. ("root", "item", "name") compiles "/root/item/name/text()"; a null or "null" root
        // drops the first step. Each text node becomes one entry in document order, and a bad
        // expression gives null rather than an empty array.
        expr = xpath.compile("/" + root + "/" + node + "/" + attr + "/text()");
      }else{
        expr = xpath.compile("/" + node + "/" + attr + "/text()");
      }
      NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

      int length = nodeList.getLength();
      values = new String[length];
      for (int i = 0; i < length; i++) {
        values[i] = nodeList.item(i).getNodeValue();
      }
    } catch(XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return values;
  }

  public final boolean hasNode(String nodeName) {
    boolean hasNode = false;
    try {
      if (xpath == null) {
        return hasNode;
      }
      // Searches the whole tree, so a match at any depth counts, not only directly under the root.
      XPathExpression expr = xpath.compile("//" + nodeName);
      NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

      if (nodeList.getLength() > 0) {
        hasNode = true;
      }
    } catch (XPathExpressionException e) {
      LogUtil.log(TAG, e);
    }

    return hasNode;
  }
}

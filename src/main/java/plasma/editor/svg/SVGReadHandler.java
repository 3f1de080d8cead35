/*
 * SAX content handler that builds a tree of SVGAbstract wrappers from parse events. startElement
 * asks the reader's element factory for a wrapper for each tag, lets it parse its attributes and
 * pushes it onto a stack. endElement lets the wrapper finish, pops it and attaches it to the new
 * stack top, which becomes current. The defs map is shared by every element for the whole parse,
 * and setReader must be called before parsing starts.
 */
package plasma.editor.svg;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;

public class SVGReadHandler extends DefaultHandler implements SVGInternalFormatConstants {

    private Stack<SVGAbstract> elementsStack = new Stack<SVGAbstract>();
    private Map<String, Object> defs = new HashMap<String, Object>();
    private SVGAbstract currentElement;
    protected SVGReader reader;

    public SVGDocument getDocument() {
        // During a parse the root is at the bottom of the stack. After the root's end tag the
        // stack is empty and currentElement still holds the root, so both branches return the
        // outermost element cast to SVGDocument.
        return elementsStack.isEmpty() ? (SVGDocument) currentElement : (SVGDocument) elementsStack.get(0);
    }

    public void setReader(SVGReader reader) {
        this.reader = reader;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text run in several chunks, and each chunk is passed on separately.
        // Text after a child's end tag goes to the parent, because endElement resets
        // currentElement.
        if (currentElement != null) {
            String textNode = new String(ch, start, length);
            currentElement.parseTextNode(textNode, defs);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (Config.fileLog) FileLog.d("start tag [" + localName + "], [" + qName + "]");
        currentElement = reader.getElementFactory().getSvgAbstractByTag(qName, attributes, reader);
        if (currentElement != null) {
          currentElement.parseOpenTag(attributes, defs);
        } else {
          if (Config.fileLog) FileLog.d("wraper not found for the tag");
        }
        // A null is pushed for unknown tags as well, so every end tag pops exactly one entry and
        // the nesting stays aligned.
        elementsStack.push(currentElement);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (Config.fileLog) FileLog.d("end tag [" + localName + "], [" + qName + "]");
        if (currentElement != null) {
            currentElement.parseCloseTag(defs);
        }
        elementsStack.pop();
        if (!elementsStack.isEmpty()) {
            SVGAbstract parent = elementsStack.peek();
            // When the parent is an unknown tag (null), the child is not attached and current
            // becomes null, so the whole subtree under an unrecognized element is dropped.
            if (parent != null) {
                if (Config.fileLog) FileLog.d("add [" + currentElement + "], to [" + parent + "]");
                if (currentElement != null) {
                    parent.addChild(currentElement, defs);
                }
            }
            currentElement = parent;
        }
    }


}

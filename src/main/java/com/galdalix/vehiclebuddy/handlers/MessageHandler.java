package com.galdalix.vehiclebuddy.handlers;

import com.galdalix.vehiclebuddy.parsers.ParsedMessageData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler with the same tag flags and output as HandlerMessage; the two behave identically
 * line for line.
 */
public class MessageHandler extends DefaultHandler{
    private boolean in_userid = false;
    private boolean in_update = false;
    private boolean in_updatever = false;
    private boolean in_change = false;
    private boolean in_msgtarget = false;
    private boolean in_msgid = false;
    private boolean in_msgcontent = false;
    private ParsedMessageData myParsedSet = new ParsedMessageData();
    /**
     * The text of the open element so far: the parser may hand it in several pieces.
     */
    private StringBuilder text = new StringBuilder();

    public ParsedMessageData getParsedData() {
        return myParsedSet;
    }

    @Override
    public void startDocument() throws SAXException {
        // Replaces the result at the start of every parse so values from an earlier document are
        // dropped.
        myParsedSet = new ParsedMessageData();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">*/
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        text.setLength(0);
        // Tags are compared by localName, so the parser must report namespace-aware local names
        // for any flag to be set.
        if (localName.equals("UserID")) {
            in_userid = true;
        }
        else if (localName.equals("Update")) {
            in_update = true;
        }
        else if (localName.equals("Version")) {
            in_updatever = true;
        }
        else if (localName.equals("Change")) {
            in_change = true;
        }
        else if (localName.equals("TargetID")) {
            in_msgtarget = true;
        }
        else if (localName.equals("MsgID")) {
            in_msgid = true;
        }
        else if (localName.equals("Content")) {
            in_msgcontent = true;
        }
    }

    /** Gets be called on closing tags like:
     * </tag> */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Each field is set once, from all of its text: the lists would take each piece as an entry.
        if (in_userid) {
            myParsedSet.setId(text.toString());
        }
        else if (in_msgtarget) {
            myParsedSet.setMsgTarget(text.toString());
        }
        else if (in_msgid) {
            myParsedSet.setMsgId(text.toString());
        }
        else if (in_msgcontent) {
            myParsedSet.setMsg(text.toString());
        }
        // Version and Change are read only when nested in Update.
        if (in_update) {
            if (in_updatever) {
                myParsedSet.setUpdateVer(text.toString());
            }
            else if (in_change) {
                myParsedSet.setChanges(text.toString());
            }
        }
        if (localName.equals("UserID")) {
            in_userid = false;
        }
        else if (localName.equals("Update")) {
            in_update = false;
        }
        else if (localName.equals("Version")) {
            in_updatever = false;
        }
        else if (localName.equals("Change")) {
            in_change = false;
        }
        else if (localName.equals("TargetID")) {
            in_msgtarget = false;
        }
        else if (localName.equals("MsgID")) {
            in_msgid = false;
        }
        else if (localName.equals("Content")) {
            in_msgcontent = false;
        }
    }

    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void characters(char ch[], int start, int length) {
        // The pieces are joined here; the whole text is stored at the element's end tag.
        text.append(ch, start, length);
    }
}

package com.galdalix.vehiclebuddy.handlers;

import com.galdalix.vehiclebuddy.parsers.ParsedMessageData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one ParsedMessageData from a message document, tracking which element is
 * open with one flag per tag name.
 */
public class HandlerMessage extends DefaultHandler {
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
        return this.myParsedSet;
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh result per document, so reusing this handler for a second parse does not carry
        // values over from the first.
        this.myParsedSet = new ParsedMessageData();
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
        // Matching is on localName, which the parser fills only when namespace processing is on;
        // with it off localName may be empty and no flag is ever set.
        if (localName.equals("UserID")) {
            this.in_userid = true;
        }
        else if (localName.equals("Update")) {
            this.in_update = true;
        }
        else if (localName.equals("Version")) {
            this.in_updatever = true;
        }
        else if (localName.equals("Change")) {
            this.in_change = true;
        }
        else if (localName.equals("TargetID")) {
            this.in_msgtarget = true;
        }
        else if (localName.equals("MsgID")) {
            this.in_msgid = true;
        }
        else if (localName.equals("Content")) {
            this.in_msgcontent = true;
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
        // Version and Change text is kept only while inside Update; outside it those tags are
        // ignored.
        if (in_update) {
            if (in_updatever) {
                myParsedSet.setUpdateVer(text.toString());
            }
            else if (in_change) {
                myParsedSet.setChanges(text.toString());
            }
        }
        if (localName.equals("UserID")) {
            this.in_userid = false;
        }
        else if (localName.equals("Update")) {
            this.in_update = false;
        }
        else if (localName.equals("Version")) {
            this.in_updatever = false;
        }
        else if (localName.equals("Change")) {
            this.in_change = false;
        }
        else if (localName.equals("TargetID")) {
            this.in_msgtarget = false;
        }
        else if (localName.equals("MsgID")) {
            this.in_msgid = false;
        }
        else if (localName.equals("Content")) {
            this.in_msgcontent = false;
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

/*
 * SAX handler base that tracks header values and repeated row elements in an XML document and
 * passes control to subclass hooks. With header or field names given, fields are tracked only
 * inside an element named sRowID and headers only outside one, while text collects in sValue for
 * the hooks to read. With both arrays null, only the start and end of each row element are
 * reported, and its attributes go to OnStartRow. Nothing in this class adds to aData, so the count
 * seen at document end depends on what subclasses add.
 */
package com.pelralia.camera;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlRowHandler extends DefaultHandler {

    protected String[] a_Headers;
    protected String sRowID;
    protected String[] a_Fields;

    /**
     * Non-null enables header and row tracking; OnStartDocument sets it, so an override that
     * leaves it null turns both off.
     */
    protected Object data;

    protected List aData;
    protected ListCallback hdlr_List;

    protected boolean bHeaderStart;
    /**
     * Index into a_Headers of the open header, or -1.
     */
    protected int iHeaderIndex;
    protected boolean bRowStart;
    /**
     * Index into a_Fields of the open field, or -1 when the current element is not a listed field.
     */
    protected int iFieldIndex;
    /**
     * Reset to "" when a header or field starts; text outside those elements is appended too.
     */
    protected String sValue;

    /**
     * By default an empty document is reported as OnEndDocument(0).
     */
    protected void OnDocumentEmpty() {
        this.OnEndDocument( 0 );
    }
    protected abstract void OnEndDocument(int nRows);

    /**
     * By default data gets a placeholder object, which keeps header and row tracking on.
     */
    protected void OnStartDocument() {
        this.data = new Object();
    }
    protected void OnEndHeader() {
    }
    protected void OnStartRow(Attributes attributes) {
    }
    protected void OnEndField() {
    }
    protected void OnEndRow() {
    }

    public XmlRowHandler(String[] headers, String rowId, String[] fields, ListCallback hdlr_List )
    {
        a_Headers = headers;
        sRowID = rowId;
        a_Fields = fields;
        aData = new ArrayList();
        this.hdlr_List = hdlr_List;
    }

    /**
     * Resets the tracking flags so the handler can parse again; aData is not cleared, so rows from
     * an earlier parse still count.
     */
    @Override
    public void startDocument() {

        bHeaderStart = false;
        iHeaderIndex = -1;
        bRowStart = false;
        iFieldIndex = -1;

        this.OnStartDocument();
    }

    /**
     * Example: two rows in aData lead to OnEndDocument(2); none lead to OnDocumentEmpty.
     */
    @Override
    public void endDocument() {

        int nRows = aData.size();
        if( nRows > 0 ) {
            this.OnEndDocument( nRows );
        } else {
            this.OnDocumentEmpty();
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {

        if( a_Headers == null && a_Fields == null ) {

            // Names are matched on localName with an exact, case-sensitive comparison, so the
            // parser must be namespace-aware for localName to be filled.
            if (localName.compareTo(sRowID) == 0) {
                this.OnStartRow( atts );
            }
        } else {

            int i;

            // bRowStart is only set when a_Fields is non-null, so the loop can read its length;
            // each start tag inside a row resets iFieldIndex, so a child of a field stops its
            // tracking.
            if( bRowStart ) {
                iFieldIndex = -1;
                for (i = 0; i < a_Fields.length; i++) {
                    if (localName.compareTo(a_Fields[i]) == 0) {
                        iFieldIndex = i;
                        sValue = "";
                        break;
                    }
                }

            } else if( this.data != null ) {

                // The row element wins over header matching, and a row start clears bHeaderStart
                // without calling OnEndHeader.
                if( a_Fields != null && localName.compareTo( sRowID ) == 0 ) {
                    bHeaderStart = false;
                    bRowStart = true;
                } else if( a_Headers != null ) {
                    iHeaderIndex = -1;
                    for (i = 0; i < a_Headers.length; i++) {
                        if (localName.compareTo(a_Headers[i]) == 0) {
                            bHeaderStart = true;
                            iHeaderIndex = i;
                            sValue = "";
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {

        // Inside a row, the row's own end tag is checked first and ends the row with OnEndRow.
        if( bRowStart ) {
            if( localName.compareTo( sRowID ) == 0) {
                bRowStart = false;
                iFieldIndex = -1;
                this.OnEndRow();
            } else if( iFieldIndex >= 0 && localName.compareTo( a_Fields[iFieldIndex] ) == 0 ) {
                this.OnEndField();
            }
        } else if( bHeaderStart ) {
            // OnEndHeader runs while iHeaderIndex still names the header, so the hook can tell
            // which header sValue belongs to.
            if( iHeaderIndex >= 0 && localName.compareTo( a_Headers[iHeaderIndex] ) == 0) {
                bHeaderStart = false;
                this.OnEndHeader();
                iHeaderIndex = -1;
            }
        } else if( a_Headers == null && a_Fields == null && localName.compareTo(sRowID) == 0 ) {
            this.OnEndRow();
        }
    }

    @Override
    public void characters(char[] value, int offset, int length) {

        // SAX may split one text node over several calls, so chunks are concatenated; if sValue is
        // still null, the result begins with "null" until a header or field start resets it.
        if (value != null && length > 0) {
            try {
                String sTmp = sValue;
                String sVal = String.valueOf(value, offset, length);

                sValue = sTmp + sVal;

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}

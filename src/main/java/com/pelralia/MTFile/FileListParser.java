/*
 * Turns a WebDAV listing, parsed row by row by XmlRowHandler, into the file system's aList. The
 * fields of each row fill one FileItem. OnEndRow appends that item to aData and starts a fresh
 * one. OnEndDocument converts the collected rows into display items, hands the list to the
 * callback and sets bListResult.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.ListCallback;
import com.pelralia.camera.XmlRowHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class FileListParser extends XmlRowHandler {
    final WebDavFileSystem owner;

    FileListParser(WebDavFileSystem fileSystem, String tagName, String[] fields,
    		ListCallback listCallback) {
        // The first base argument is null; the entries of fields give the indexes that OnEndField
        // switches on.
        super(null, tagName, fields, listCallback);
        owner = fileSystem;
    }

    @Override
    protected final void OnEndField() {
        FileItem fileItem = (FileItem)data;
        
        // Values are trimmed so that whitespace around the XML text never reaches path, date or
        // size.
        sValue = sValue.trim();
        
        switch (iFieldIndex) {
        //href
        case 0:
        	fileItem.path = sValue;
        	break;
        //collection
        case 1:
        	// Only the presence of the collection element matters; its text is ignored and the
        	// item is marked as a directory (type 10).
        	fileItem.type = 10;
        	break;
        //getlastmodified
        case 2:
        	fileItem.dateText = sValue;
        	break;
        //getcontentlength
        case 3:
        	fileItem.sizeText = sValue;
        	break;
        default:
        	break;
        }
    }

    @Override
    protected final void OnEndRow() {
        try {
            // Appending data and then replacing it gives each row its own FileItem;
            // OnStartDocument supplies the first one.
            aData.add(data);
            data = new FileItem();
        } catch (ClassCastException exClass) {
            exClass.printStackTrace();
        } catch (IllegalArgumentException exArg) {
            exArg.printStackTrace();
        } catch (UnsupportedOperationException exUnsupp) {
            exUnsupp.printStackTrace();
        }
    }

    @Override
    protected final void OnStartDocument() {
        data = new FileItem();
    }

    @Override
    protected final void OnEndDocument(int iCount) {
        try {
            FileItem  fileItem, listItem;
        	
    		// The old list is cleared first, so an exception part-way leaves only the items added
    		// before it, with no callback and bListResult untouched.
    		owner.aList.clear();
    		
        	//Ignores the first row (parent dir)
        	for (int i=1; i < iCount; i++) {
        		fileItem = (FileItem)aData.get(i);
        		String path = fileItem.path;
        		if (path != null && path.length() > 0) {
	        		// Example: an href made of webdavUrl followed by "/a%20b.jpg" becomes "/a
	        		// b.jpg" once the prefix is cut and the rest is UTF-8 decoded.
	        		if (path.startsWith(owner.mt_Host.webdavUrl))
	        	        path = path.substring(owner.mt_Host.webdavUrl.length());
	            	path = URLDecoder.decode(path, "UTF-8");
	        	}

    	        // sizeText must parse as a long; a missing or non-numeric value throws
    	        // NumberFormatException, which stops the loop at that row.
    	        listItem = new FileItem(owner.sRootPath, path,
    	        							 fileItem.dateText, Long.parseLong(fileItem.sizeText),
    	        							 fileItem.type == 10,
    	        							 owner.bHideExtension);
           		
           		owner.aList.add(listItem);
    		}

        	if (hdlr_List != null)
        		hdlr_List.onListLoaded(owner.aList);
        	// Reached only when every row from index 1 up to iCount converted.
        	owner.bListResult = true;
        }
        catch (ClassCastException exClass) {
        	exClass.printStackTrace();
        }
        catch (IndexOutOfBoundsException exBounds) {
        	exBounds.printStackTrace();
        }
        catch (NumberFormatException exFormat) {
        	exFormat.printStackTrace();
        }
        catch (UnsupportedEncodingException exUnsupp) {
        	exUnsupp.printStackTrace();
        }
    }

}// FileListParser

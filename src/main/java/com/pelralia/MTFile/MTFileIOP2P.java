package com.pelralia.MTFile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelralia.MTP2P.MTP2P;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.AsyncImageLoader;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.HttpRequestTracker;
import com.pelralia.camera.HttpUtil;
import com.pelralia.camera.ListCallback;
import com.pelralia.camera.ProgressListener;
import com.pelralia.camera.ResultCallback;
import com.pelralia.camera.XmlRowHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MTFileIOP2P extends WebDavFileSystem {
	
	private String sP2PRootPath; 
	private MTP2P mt_P2P;
	
	public MTFileIOP2P(Context _context, HostSettings _mt_Settings, int _iTimeout, String _sStorageDirectory, String _sMasterDirectory, String _sBackupDirectory, String _sPublicDirectory, String _sTransfersDirectory, String _sUnknownDirectory, List<String> _aExtraDirectories, boolean _bDefaultDirectories, boolean _bHideExtension) {
		
		super(_context, _mt_Settings, _iTimeout, _sStorageDirectory, _sMasterDirectory, _sBackupDirectory, _sPublicDirectory, _sTransfersDirectory, _sUnknownDirectory, _aExtraDirectories, _bDefaultDirectories, _bHideExtension);
		
		this.mtImageManager.imageSource = P2P_hdlrImageLoader; 
		this.sP2PRootPath = "/var/www";

	}
	
	public void SetP2P(MTP2P _mt_P2P){
		this.mt_P2P = _mt_P2P;
	}
	
	private final AsyncImageLoader P2P_hdlrImageLoader = new AsyncImageLoader(){

		protected android.graphics.BitmapFactory.Options optnBitmap = null;
		
		@Override
		public void Cancel() {
			if (optnBitmap != null) {
				optnBitmap.requestCancelDecode();
			}
		}

		@Override
		public Bitmap Load(Object _data) {
			
			Bitmap bmpResult = null;
			
			if (_data != null) {

				String sThumbnail = ((FileItem)_data).getThumbnailPath(false);
				if (sThumbnail != null) {
					
					// Flag the request to count for the http monitor.
					
					HttpRequestTracker trckRequest = new HttpRequestTracker();
					
					// Connect to the thumbnail location.

					InputStream isStream = GetInputStream(sThumbnail, trckRequest);
					if (isStream != null) {

						// Decode the bitmap.

						try {
							bmpResult = BitmapFactory.decodeStream(isStream);
							isStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							if (bmpResult != null) {
								bmpResult.recycle();
								bmpResult = null;
							System.gc();							}
							try {
								isStream.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
						}
					}
					
					// Remove the http monitor flag.
					
					trckRequest.onFinished(bmpResult != null);

					AppUtils.logSection("hdlrImageLoader:Load", "\n* Thumbnail: " + sThumbnail + "\n* Result...: " + String.valueOf(bmpResult != null? true: false));
				}
			}
			
			// Return the loaded bitmap.

			return bmpResult;
			
		}
		
	};

	@Override
	public boolean IsBusy(){
		return mt_P2P == null? false: mt_P2P.IsBusy();
	}

	@Override
	public void Abort(){
		// Do nothing..
	}

	@Override
	public boolean IsExists(String _sPath, ResultCallback _hdlrResult){
		boolean bP2PResult = false;
		if(mt_P2P != null) {
			String sResult = mt_P2P.Parameters(MTP2P.FILE_EXISTS, sP2PRootPath+_sPath, iTimeout);
			if(sResult != null) {
				bP2PResult = sResult.equalsIgnoreCase("1");
			}
		}
		AppUtils.logSection("IsExists", "\n* Path..: " + _sPath + "\n* Result: " + String.valueOf(bP2PResult));
		if (_hdlrResult != null) _hdlrResult.onResult(bP2PResult);
		
		return bP2PResult;
	}
	
	@Override
	public boolean IsReady(boolean _bCreateDir, String _sMediaPath){
		boolean bP2PResult = false;
		if(mt_P2P != null) {			
			String sResult = mt_P2P.Parameters(MTP2P.FILE_EXISTS, sP2PRootPath+sRootPath, iTimeout);
			if(sResult != null) {
				bP2PResult = sResult.equalsIgnoreCase("1");
			} else {
				mt_P2P.Status();
			}
		}
		
		if (bP2PResult){

			// Remember the new media path.

			sMediaPath = (_sMediaPath == null)? "": _sMediaPath;

			// Create default storage directories if requested.
			
			if (_bCreateDir) {
				bP2PResult &= CreateDefaultDirectories(null);
			} // if
			
		}
		
		// Return a true if the operation was successful.

		AppUtils.logSection("IsReady", "\n* CreateDir: " + String.valueOf(_bCreateDir) + "\n* MediaPath: " + ((_sMediaPath == null)? "<null>": _sMediaPath) + "\n* Result...: " + String.valueOf(bP2PResult));
		
		return bP2PResult; 
	}

	public boolean HTTP_IsReady(boolean _bCreateDir, String _sMediaPath){

		// Query the root path on the host while flagged as busy.

		bBusy = true;
		iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(sRootPath), "PROPFIND", null, "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:propfind xmlns:D=\"DAV:\"><D:allprop /></D:propfind>", 900, null, null);
		bBusy = false;

		// A missing root path counts as ready, any other status goes through the inherited check.

		boolean bResult = (iStatusCode != 404);
		if (bResult) {
			bResult = super.IsReady(_bCreateDir, _sMediaPath);
		} else if (iStatusCode == 404) {
			bResult = true;
		}

		AppUtils.logSection("IsReady", "\n* CreateDir: " + String.valueOf(_bCreateDir) + "\n* MediaPath: " + ((_sMediaPath == null)? "<null>": _sMediaPath) + "\n* Result...: " + String.valueOf(bResult));

		return bResult;
	}
	
	public void HTTP_List(String _sPath, ListCallback _hdlrList){
		
		if (mt_Host != null) {
			
			// Notify the tracker that we are busy.
			
			bBusy = true;
			bListResult = false;

			// Construct the request parameters.

			Map<String, String> mapHeader = new HashMap<String, String>();
			mapHeader.put("Depth", "1");

			// Loop through until we have a proper result.
			
			while (!bListResult) {

				// Fetch the directory content from the host and create a file item for every item
				// track the next item with the provided callback handler.
				
				InputStream isStream = HttpUtil.requestStream(GetAbsolutePath(_sPath), "PROPFIND", mapHeader, "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:propfind xmlns:D=\"DAV:\"><D:allprop /></D:propfind>", 900, null, null);
				if (isStream != null) {

					// Create a new SAX parser.

					try {

						// Hook and wire the SAX handler.

						SAXParserFactory saxFactory = SAXParserFactory.newInstance();
						saxFactory.setNamespaceAware(true);
						XMLReader xmlReader = saxFactory.newSAXParser().getXMLReader();
						xmlReader.setContentHandler(new XmlRowHandler(null, "response", new String[] { "href", "collection", "getlastmodified", "getcontentlength" }, _hdlrList) {

							/*
							 * (non-Javadoc)
							 * @see com.pelralia.camera.XmlRowHandler#OnEndDocument(int)
							 */
							@Override
							protected void OnEndDocument (int _iRow) {
								try {

									// Reset the file enumeration buffer.

									aList.clear();

									// Loop through the rows, starting at the second one, and construct
									// a list of root-mapped file items.

									for (int iRow = 1; iRow < _iRow; iRow++) {

										// Construct a root-mapped file item.

										FileItem fmItem = (FileItem) aData.get (iRow);
										String sPath = fmItem.path;
										if ((sPath != null) && (sPath.length () > 0)) {      
											if(sPath.startsWith(mt_Host.webdavUrl)) {
												sPath = sPath.substring (mt_Host.webdavUrl.length ());
												}
											sPath = URLDecoder.decode (sPath, "UTF-8");
										}

										FileItem fmListItem = new FileItem (sRootPath, sPath, fmItem.dateText, Long.parseLong (fmItem.sizeText), fmItem.type == 10? true: false, bHideExtension);

										// Add the file item.

										aList.add(fmListItem);

									}

									// Return the file enumeration to the delegate.

									if (hdlr_List != null) {
										hdlr_List.onListLoaded(aList);
									}

									// All is well.

									bListResult = true;
								} catch (ClassCastException _ex) {
									_ex.printStackTrace();
								} catch (IndexOutOfBoundsException _ex) {
									_ex.printStackTrace();
								} catch (NumberFormatException _ex) {
									_ex.printStackTrace();
								} catch (UnsupportedEncodingException _ex) {
									_ex.printStackTrace();
								}
							}

							/*
							 * (non-Javadoc)
							 * @see com.pelralia.camera.XmlRowHandler#OnEndField()
							 */
							@Override
							protected void OnEndField(){
								
								// Type cast.
								
								FileItem mtItem = (FileItem) this.data;
								
								// Trim the content.
								
								this.sValue = this.sValue.trim();
								
								// Set the received field to the file item.
								
								switch (this.iFieldIndex) {
									case 0:
										mtItem.path = this.sValue;
										break;
									case 1:
										mtItem.type = 10;
										break;
									case 2:
										mtItem.dateText = this.sValue;
										break;
									case 3:
										mtItem.sizeText = this.sValue;
										break;
								}
							}

							/*
							 * (non-Javadoc)
							 * @see com.pelralia.camera.XmlRowHandler#OnEndRow()
							 */
							@Override
							protected void OnEndRow () {
								try {

									// Add the currently loaded file item to the live enumeration
									// and create a new file item.

									this.aData.add(this.data);
									this.data = new FileItem ();

								} catch (ClassCastException _ex) {
									_ex.printStackTrace();
								} catch (IllegalArgumentException _ex) {
									_ex.printStackTrace();
								} catch (UnsupportedOperationException _ex) {
									_ex.printStackTrace();
								}
							}
							
							/*
							 * (non-Javadoc)
							 * @see com.pelralia.camera.XmlRowHandler#OnStartDocument()
							 */
							@Override
							protected void OnStartDocument () {

								// Create an empty file item.

								this.data = new FileItem();
							}
						});

						// Start processing the content of the data stream.

						xmlReader.parse(new InputSource(isStream));
					} catch (FactoryConfigurationError _ex) {
						_ex.printStackTrace();
					} catch (ParserConfigurationException _ex) {
						_ex.printStackTrace();
					} catch (SAXException _ex) {
						_ex.printStackTrace();
					} catch (IOException _ex) {
						_ex.printStackTrace();
					}

					// Close the data stream.

					try {
						isStream.close();
					} catch (IOException _ex) {
						_ex.printStackTrace();
					}
				}

				// Retry if failed.
				
				if (!bListResult) {

					// Get the parent path of the current list path.

					String sCurrentPath = AppUtils.removeTrailingSlash(_sPath);
					if ((isStream == null) && (sCurrentPath.length() > 1) && (sCurrentPath.compareTo(sRootPath) != 0)) {
						_sPath = AppUtils.getParentPath(sCurrentPath);
						if (_sPath.compareTo(sCurrentPath) == 0) {
							_sPath = "";
						}
						sListPath = _sPath;
					} else {
						
						// Report failure to the user.

						if (_hdlrList != null) {
							_hdlrList.onListLoaded(null);
						}

						break;
					}
					AppUtils.logSection("List", "Retry: " + sListPath);
				}
			}

			// Notify the tracker that we are not busy anymore.
			
			bBusy = false;
		} else {

			// Report failure to the user.

			if (_hdlrList != null) {
				_hdlrList.onListLoaded(null);
			}
		}

	}
	
	public void P2P_List(final String _sPath, ListCallback _hdlrList){
		AppUtils.logBanner("List", String.valueOf(iRecordStart)+" / "+String.valueOf(iRecordPerPage) );
		try {
			// Reset the file item buffer.
			aList.clear();
			String sPath = _sPath != null ? _sPath : "";
			String sPathDest = mt_Host.webdavUrl + sPath;
			AppUtils.logMessage(sPathDest);
			boolean bParsed = false;
			if(mt_P2P != null) {
				// send the parameters to list
				String sParameters = String.format("%08x%08x%d%d%s", iRecordStart, iRecordPerPage, iSortBy, iSortOrder, sPathDest);
				String sResult = mt_P2P.Parameters(MTP2P.FILE_LIST, sParameters, iTimeout);
				if(sResult != null) {
					AppUtils.logMessage(sResult);
					try {
						JSONObject jso = new JSONObject(sResult);
						int iCO = jso.getInt("CO");
						JSONArray jsaDA = jso.getJSONArray("DA");
						for(int i=0; i<iCO; i++) {
							// The current object in the enumeration.
							JSONObject jsoDA = jsaDA.getJSONObject(i);
							// The file item to add.
							FileItem oliItem = new FileItem(sRootPath, sPath + File.separator + jsoDA.getString("N"), jsoDA.getLong("T"), jsoDA.getLong("S"), jsoDA.getInt("D") == 1? true: false, -1L, bHideExtension );
							// Add the file item to the enumeration.
							aList.add(oliItem);
						}
						bParsed = true;
					} catch (JSONException ex1) {
						ex1.printStackTrace();
					}
				}
			}
			// Return the file enumeration to the delegate, or null when the peer gave no listing.
			_hdlrList.onListLoaded(bParsed ? aList : null);
			bListResult = bParsed;
			if (bParsed) iStatusCode = 207;
			// Empty the enumeration, just to be clean.
			aList.clear();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		AppUtils.logError("List", "Status: " + String.valueOf(iStatusCode));		
	}

	@Override
	public boolean CreateDirectory(String _sPath, ResultCallback _hdlrResult){
		boolean bP2PResult = false;
		if(mt_P2P != null) {			
			String sResult = mt_P2P.Parameters(MTP2P.FILE_CREATE_DIRECTORY, sP2PRootPath+_sPath, iTimeout);
			if(sResult != null) {
				bP2PResult = sResult.equalsIgnoreCase("1");
			}
		}		
		iStatusCode = (bP2PResult? 201: 405);	
		if (_hdlrResult != null) _hdlrResult.onResult(bP2PResult);
		return bP2PResult;
	}

	@Override
	public boolean Copy(String _sPath, String _sPathDest, boolean _bOverwrite, ProgressListener _hdlrProgress){
		return false;
	}
	
	public boolean P2P_Move(String _sPath, String _sPathDest, boolean _bOverwrite, ResultCallback _hdlrResult){
		boolean bP2PResult = false;
		if(mt_P2P != null) {			
			String sResult = mt_P2P.Parameters(MTP2P.FILE_MOVE, GetAbsolutePath(_sPath), GetAbsolutePath(_sPathDest), iTimeout);
			if(sResult != null) {
				bP2PResult = sResult.equalsIgnoreCase("1");
			}
		}		
		iStatusCode = (bP2PResult? 201: 412);	
		if (_hdlrResult != null) _hdlrResult.onResult(bP2PResult);
		return bP2PResult;
	}
	
	public long P2P_Create(InputStream _isStream, String _sPath, long  _lDateModified, ProgressListener _hdlrProgress){

		// Abort immediately if we have no stream to send.

		long lSize = 0;
		if ((_isStream != null) && (mt_P2P != null)) {			
			
			// Create a transaction for this file.
			
			String sTransactionId = null;
			try {
				sTransactionId = String.format("%016x%s", _lDateModified, GetAbsolutePath(_sPath));
			} catch (IllegalFormatException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}		
			
			if( (sTransactionId != null) && (mt_P2P.Parameters(MTP2P.FILE_WRITE, sTransactionId, iTimeout) != null) ){
				
				// Initialize the required variables.

				byte[] byaData = new byte[16384];
				boolean bCancel = false;

				// Loop through the input stream.

				while (!bCancel) {
					try {

						// Read a new data block from the input stream.

						int iRead  = _isStream.read(byaData);
						if (iRead < 0) break;
						if (iRead > 0) {

							// Send the data block to P2P.
							
							int iSent = (int)mt_P2P.TransfersWrite(3, byaData, iRead);
							if(iRead == iSent) {

								// Add the amount of sent size to our running total.

								lSize += iSent;
								
								// Use the data to calculate the progress.

								if (_hdlrProgress != null) {
									bCancel = _hdlrProgress.shouldAbort(iSent);
								}
							} else break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}

		// Close the current input stream as we are no longer interested in the file stream.

		if (_isStream != null) {
			try {
				_isStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lSize;
	}

	public InputStream P2P_GetInputStream(String _sPath, ProgressListener _hdlrProgress){
		InputStream isStream = null;
		if(mt_P2P != null) {			
			String sResult = mt_P2P.Parameters(MTP2P.FILE_READ, GetAbsolutePath(_sPath), iTimeout);
			if(sResult != null) {
				if(sResult.length() == 16) {
					sResult = mt_P2P.Parameters(MTP2P.START_TRANSFERS, null, iTimeout);
					if( (sResult != null) && (sResult.equalsIgnoreCase("1")) ) {
						isStream = new MTFileIOP2PInputStream(mt_P2P, 3);
					}
				}
			}
		}		
		return isStream;
	}

	public boolean P2P_IsReady(boolean _bCreateDir, String _sMediaPath){
		boolean bP2PResult = true;
		if(mt_P2P != null) {
			// Request a single record of the host path to check its content.
			String sResult = mt_P2P.Parameters(MTP2P.FILE_LIST, String.format("%08x%08x%d%d%s", 0, 1, iSortBy, iSortOrder, mt_Host.webdavUrl), iTimeout);
			if(sResult != null) {
				try {
					iStatusCode = (new JSONObject(sResult).getInt("CO") > 0)? 207: 404;
				} catch (JSONException e) {
					e.printStackTrace();
					bP2PResult = false;
				}
			} else {
				bP2PResult = false;
			}
		} else {
			bP2PResult = false;
		}

		if (bP2PResult) {
			bP2PResult = super.IsReady(_bCreateDir, _sMediaPath);
		} else {
			iStatusCode = 0;
		}

		AppUtils.logSection("IsReady", "\n* CreateDir: " + String.valueOf(_bCreateDir) + "\n* MediaPath: " + ((_sMediaPath == null)? "<null>": _sMediaPath) + "\n* Result...: " + String.valueOf(bP2PResult));

		return bP2PResult;
	}
	
	@Override
	public Bitmap LoadImage(String _sPath, int _iWidth, int _iHeight, BitmapFactory.Options _optnReuse){
		// Use the reusable or create a new bitmap options object.

		if (_optnReuse == null) {
			_optnReuse = new BitmapFactory.Options();
		}

		// Decode bitmap with inJustDecodeBounds=true to check dimensions.

		_optnReuse.inJustDecodeBounds = true;

		// Create the final bitmap object.			

		Bitmap bmpResult = null;

		// Flag the request to count for the http monitor.

		HttpRequestTracker trckRequest = new HttpRequestTracker();

		// Open a new data stream from the webdav host and read the image 
		// back from the system.

		InputStream isStream = GetInputStream(_sPath, trckRequest);
		if (isStream != null) {

			// Decode the bitmap to obtain the default information.

			try
			{
				BitmapFactory.decodeStream(isStream, null, _optnReuse);
				isStream.close ();

				// Finish tracking the first request before the stream is reopened.
				trckRequest.onFinished (false);

				// Reopen the input stream in preparation for the 
				// full decode operation.

				isStream = GetInputStream(_sPath, trckRequest);
				if (isStream != null) {

					// Save the input stream to a temporary file 
					// so it can be efficiently decoded.

					boolean bResampledFileExists = ( 
							(_optnReuse.outHeight < 0) || 
							(_optnReuse.outWidth < 0) );
					String sTemporaryFileName = null;
					if (bResampledFileExists) {
						sTemporaryFileName = AppUtils.saveStreamToFile(isStream, _sPath);
						if (sTemporaryFileName != null) {
							BitmapFactory.decodeFile(sTemporaryFileName, _optnReuse);
						} // if
					} // if				

					// Calculate the inSampleSize value.

					_optnReuse.inSampleSize = AppUtils.calculateSampleSize(
							_optnReuse.outWidth,
							_optnReuse.outHeight, 
							(_iWidth != 0? _iWidth: BaseActivity.instance.screenWidth), 
									(_iHeight != 0? _iHeight: BaseActivity.instance.screenHeight));

					// Decode bitmap with inSampleSize set.

					_optnReuse.inJustDecodeBounds = false;							
					if (!bResampledFileExists) {
						bmpResult = BitmapFactory.decodeStream(isStream, null, _optnReuse);
					} else if (sTemporaryFileName != null) {
						bmpResult = BitmapFactory.decodeFile (sTemporaryFileName, _optnReuse);
						File fileTemporary = new File(sTemporaryFileName);
						if (fileTemporary.exists()) {
							fileTemporary.delete();
						}
					}
				} // if
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if (bmpResult != null) {
					bmpResult.recycle();
					bmpResult = null;
					System.gc();
				}				
			}

			// Close and destroy the stream as it is no longer needed.

			if (isStream != null) {
				try {
					isStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} // if

		// Remove the http monitor flag.

		trckRequest.onFinished (bmpResult != null);

		// Return the final result.

		AppUtils.logSection("LoadImage", "\n* Path..: " + _sPath + "\n* Size..: " + String.valueOf(_optnReuse.outWidth) + "x" + String.valueOf(_optnReuse.outHeight) + "\n* Sample: " + String.valueOf(_optnReuse.inSampleSize) + "\n* Result: " + String.valueOf(bmpResult != null? true: false));

		return bmpResult;
	}

	public boolean P2P_CreateDefaultDirectories(ResultCallback _hdlrResult){
		boolean bP2PResult = false;
		if(mt_P2P != null) {	
			try {

				// Collect the directories to create.

				List<String> aList = new ArrayList<String>();

				// Create the main directory under the given file system path.

				if (sMasterDirectory.length() > 0) {
					aList.add(sRootPath + sMediaPath + sMasterDirectory);
				}

				// Create the default directory structure.

				if (bDefaultDirectories) {
					aList.add(sRootPath + sMediaPath + sMasterDirectory + "/Music");
					aList.add(sRootPath + sMediaPath + sMasterDirectory + "/Photos");
					aList.add(sRootPath + sMediaPath + sMasterDirectory + "/Videos");
					aList.add(sRootPath + sMediaPath + sMasterDirectory + "/Documents");
				}

				// Create the transfer directory.

				if (sTransfersDirectory.length() > 0) {
					aList.add(sRootPath + sMediaPath + sMasterDirectory + sTransfersDirectory);
				}

				// Create the unknown directory.

				if (sUnknownDirectory.length() > 0) {
					aList.add(sRootPath + sMediaPath + sMasterDirectory + sUnknownDirectory);
				}

				// Create extra directories.

				for (String sName: (List<String>) aExtraDirectories) {
					if (sName.length() > 0) {
						aList.add(sRootPath + sMediaPath + sMasterDirectory + File.separator + sName);
					}
				}

				// Include the backup directory unless the file system is local.

				if ((sBackupDirectory.length() > 0) && (!IsLocal())) {
					aList.add(sRootPath + sMediaPath + sMasterDirectory + sBackupDirectory);
				}

				// Add the public directory if it is not yet in the list.

				if (sPublicDirectory.length() > 0) {

					// Remember the public directory as we have to include this
					// as the last operation.

					String sRemotePublicDirectory = sRootPath + sMediaPath + sMasterDirectory + 
					sPublicDirectory;

					// Check if the remote public directory already exists in the
					// createion list.

					boolean bAppendPublic = true;
					for (String sDirectory: aList) {
						if (sDirectory.equalsIgnoreCase(sRemotePublicDirectory)) {
							bAppendPublic = false;
							break;
						} // if
					} // for

					// Include the remote public directory if not yet inlcuded.

					if (bAppendPublic) {
						aList.add(sRemotePublicDirectory);
					} // if
				} // if

				// Create all the required directories.

				for (String sPath: aList) {
					AppUtils.logSection("CreateDefaultDirectories", sPath);
					mt_P2P.Parameters(MTP2P.FILE_CREATE_DIRECTORY, sP2PRootPath+sPath, iTimeout);
				}
				bP2PResult = true;

				// Flag the default directories to be created.

				this.bCreatedDirectories = true;

				// Clean up the final directory list buffer.

				aList.clear();
				bP2PResult = true;
			} catch (ClassCastException ex) {
				ex.printStackTrace();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (UnsupportedOperationException ex) {
				ex.printStackTrace();		      
			}
		}		
		if (_hdlrResult != null) _hdlrResult.onResult(bP2PResult);
		return bP2PResult;
	}
	
}

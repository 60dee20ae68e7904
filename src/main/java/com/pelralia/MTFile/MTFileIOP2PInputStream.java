package com.pelralia.MTFile;

import com.pelralia.MTP2P.MTP2P;

import java.io.IOException;
import java.io.InputStream;

class MTFileIOP2PInputStream extends InputStream {

	private MTP2P mt_P2P;
	private int iChannel;
	private byte[] byaData;
	private int iCurrent;
	private int iTotal;
	
	public MTFileIOP2PInputStream(MTP2P _P2P, int _channel){
		super();		
		this.mt_P2P = _P2P;
		this.iChannel = _channel;
		this.Init();
	}
	
	private void Init(){		
		this.byaData = null;
		this.iCurrent = 0;
		this.iTotal = 0;
	}

	private boolean LoadBuffer() {

		// Prepare the resulting object.

		byte[] byaNewData;
		int iReceived;

		// Loop till we have an answer for the user.

		while (true) {

			// Fetch a new data batch from the byte buffer.
			byaNewData = mt_P2P.TransfersRead(this.iChannel);
			if (byaNewData != null) {
				iReceived = byaNewData.length;				
				if (iReceived > 0) {

					// Clone the byte buffer so it wont change.

					this.byaData = byaNewData.clone();
					this.iCurrent = 0;
					this.iTotal = this.byaData.length;
					break;
				}
			} else {
				if (mt_P2P.IsTransfersEOF(this.iChannel)) {
					return true;
				}
			}

		}

		// New data has been loaded.

		return false;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() {
		return (mt_P2P != null)? mt_P2P.TransfersAvailable(this.iChannel): 0;
	}

	@Override
	public void close() throws IOException {
		boolean bSuccess = false;

		// Call inherited.
		super.close();

		// Clean up and close streams and sockets.
		if (mt_P2P != null) {
			mt_P2P.TransfersStop(this.iChannel);
			int iTimeOut = 10;
			while(true) {				
				if(mt_P2P.TransfersRead(this.iChannel) == null){
					if(--iTimeOut == 0) break;
					if (mt_P2P.IsTransfersEOF(this.iChannel)){
						bSuccess = true;
						break;
					}					
				} else {
					iTimeOut = 10;
				}
				try {
					Thread.yield();
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}			
			}
		}
		
		// Report a success to the user.
		if (!bSuccess) {
			throw new IOException();
		}
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {		
		return false;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() {
		int iResult = 0;
		if (mt_P2P != null) {
			if ((this.iTotal - this.iCurrent) > 0) {
				iResult = (this.byaData[this.iCurrent++]) & 0xFF;
			} else {
				if (!this.LoadBuffer()) {
					iResult = (this.byaData[this.iCurrent++]) & 0xFF;
				} else {
					iResult = -1;
				}
			}
		}
		return iResult;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] _byaBuffer) {
		int iResult = 0;
		if (_byaBuffer != null) {
			iResult = this.read(_byaBuffer, 0, _byaBuffer.length);
		}
		return iResult;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] _byaBuffer, int _iOffset, int _iLength ) {
		int iResult = 0;
		if ((mt_P2P != null) && (_byaBuffer != null)) {
			int iInBuffer = 0;
			while (_iLength > 0) {

				// Copy bytes from the current buffer.

				iInBuffer = this.iTotal - this.iCurrent;
				if (iInBuffer > 0) {

					// Ensure we are not copying more than requested, if more in the
					// buffer limit to requested.

					if (iInBuffer >= _iLength) {
						iInBuffer = _iLength;
					} // if

					// Copy the minimum range of both.

					System.arraycopy(this.byaData, this.iCurrent, _byaBuffer, _iOffset, iInBuffer);

					// Move the pointer in the internal buffer.

					this.iCurrent += iInBuffer;

					// Decrease the read length.

					_iLength -= iInBuffer;

					// Increase the result with the read bytes.

					iResult += iInBuffer;

					// Increase the byte array offset.

					_iOffset += iInBuffer;
				} // if

				// Load the buffer with new data if data is still required.

				if (_iLength > 0){
					if(this.LoadBuffer()){
						if (iResult == 0) {
							iResult = -1;
						}
						break;
					}
				}
				
			} // while
		}
		return iResult;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long _lLength) {		
		long lResult = 0;
		return lResult;
	}

}

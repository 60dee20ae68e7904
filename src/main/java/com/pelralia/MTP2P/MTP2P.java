package com.pelralia.MTP2P;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelralia.camera.BaseActivity;

/**
 * Java wrapper over the native MTP2P library loaded in the static block. Most calls take a channel
 * handle, chHandle, and every command goes through the blocking Parameters loop.
 */
public class MTP2P
{	// Commands
	public static final int	GET_AUTHORIZATION_MODE		= 0x0201;	// Get device authorization mode
	public static final int	GET_BATTERY_STATUS			= 0x0202;	// Get device battery status
	public static final int	GET_DEVICE_NAME				= 0x0203;	// Get device name
	public static final int	GET_FIRMWARE_VERSION		= 0x0204;	// Get device firmware version
	public static final int	GET_GUEST_PASSWORD			= 0x0205;	// Get password for Guest
	public static final int	GET_MAC						= 0x0206;	// Get device MAC address
	public static final int	GET_POWER_SAVING			= 0x0207;	// Get Power Saving mode
	public static final int	GET_SPACE_FREE				= 0x0208;	// Get free space in user drive
	public static final int	GET_SPACE_TOTAL				= 0x0209;	// Get total capacity of user drive
	public static final int	GET_UID						= 0x020A;	// Get device UID
	public static final int	GET_AP_INFO					= 0x0211;	// Retrieve info of attached AP
	public static final int	GET_AP_LIST					= 0x0212;	// Retrieve list of Access Points
	public static final int	GET_DEVICE_INFO				= 0x0213;	// Get device info

	public static final int	SET_ADMIN_PASSWORD			= 0x0301;	// Set password for Admin
	public static final int	SET_DEVICE_NAME				= 0x0302;	// Set device name
	public static final int	SET_DEVICE_RESET			= 0x0303;	// Reset device
	public static final int	SET_DEVICE_RESTART			= 0x0304;	// Restarts device
	public static final int	SET_DEVICE_SHUTDOWN			= 0x0305;	// Shuts down device
	public static final int	SET_GUEST_PASSWORD			= 0x0306;	// Set password for Guest
	public static final int	SET_POWER_SAVING			= 0x0307;	// Set Power Saving mode
	public static final int	SET_TIME					= 0x0308;	// Set device time

	// File Commands
	public static final int	FILE_COPY				= 0x0101;	// Copies a file
	public static final int	FILE_CREATE_DIRECTORY	= 0x0102;	// Creates a directory
	public static final int	FILE_DELETE				= 0x0103;	// Deletes a file
	public static final int	FILE_DOWNLOAD			= 0x0104;	// Downloads a file
	public static final int	FILE_EXISTS				= 0x0105;	// Checks for a file's existence
	public static final int	FILE_GET_THUMBNAIL		= 0x0106;	// Retrieves a thumbnail for the specified file
	public static final int	FILE_LIST				= 0x0107;	// Retrieves a listing of files
	public static final int	FILE_MOVE				= 0x0108;	// Moves a file
	public static final int	FILE_READ				= 0x0109;	// Read a file
	public static final int	FILE_RENAME				= 0x010A;	// Renames a file
	public static final int	FILE_UPLOAD				= 0x010B;	// Uploads a file
	public static final int	FILE_WRITE				= 0x010C;	// Write a file

	// Execution Controls
	public static final int	START_OPERATIONS		= 0x0501;	// Starts operations
	public static final int	START_THUMBNAIL			= 0x0502;	// Starts thumbnail transfers
	public static final int	START_TRANSFERS			= 0x0503;	// Starts transfers
	public static final int	STOP_THUMBNAIL			= 0x0504;	// Stops thumbnail transfers
	public static final int	STOP_TRANSFERS			= 0x0505;	// Stops transfers

	/**
	 * Status broadcasts carry the negative ERROR_* code under EXTRA_STATUS, on an action prefixed
	 * with BaseActivity.packageName.
	 */
	public static final String	EXTRA_STATUS					= "MTP2P_Status";
	public static final String	BROADCAST_ACTION_STATUS			= "MTP2P_STATUS";

	public static final int	CHANNEL_THUMBNAIL		= 3;
	public static final int	CHANNEL_TRANSFERS		= 4;

	/**
	 * Negative values come from Status(). Any negative Status() ends a Parameters call without a
	 * result.
	 */
	public static final int	ERROR_CONNECTION		= -1;
	public static final int	ERROR_DISCONNECTED		= -2;
	public static final int	ERROR_UNAUTHORIZED		= -3;
	public static final int	ERROR_OPEN_IP			= -4;
	public static final int	ERROR_TIMEOUT			= -5;

	private Context		cntx_Parent;
	private String		sKey;
	private boolean		bBusy;

	public MTP2P(Context context, String devKey)
	{	super();
		cntx_Parent = context;
		sKey = devKey;
	}

	/**
	 * Returns the native Init result unchanged. hidden is passed to Init as its bClear flag.
	 */
	public int Connect(String host, String user, String password, boolean hidden, int msTimeout)
	{	return Init(cntx_Parent, sKey, host, user, password, hidden, msTimeout);
	}

	public boolean Disconnect(int chHandle)
	{	return Destroy(chHandle);
	}

	/**
	 * Set only for the duration of a Parameters call.
	 */
	public boolean IsBusy(){return bBusy;}

	public String Parameters(int chHandle, String sCommand, int nRetries)
	{	return Parameters(chHandle, sCommand, null, nRetries);
	}
	/**
	 * Blocks the calling thread, sleeping 200 ms per attempt. Each retry counts as five attempts,
	 * so nRetries = 3 allows 15 attempts, about 3 seconds. Returns null on timeout, on a negative
	 * status, or when nRetries is zero or negative.
	 */
	public String Parameters(int chHandle, String sCommand, String Params, int nRetries)
	{	boolean bPending;
		int nAttempt;
		// Five 200 ms attempts make up one requested retry.
		nRetries *= 5;
		String sRet = null;

		bBusy = true;
		// Until a request is accepted, each failed attempt checks the status and waits 200 ms
		// before resending.
		for(nAttempt = 0; nAttempt < nRetries; nAttempt++)
		{	bPending = CommandRequest(chHandle, sCommand, Params);
			if(bPending)
			{	// Polling shares the remaining attempts with the request loop
				while(nAttempt < nRetries)
				{	try{Thread.sleep(200)	;}
					catch (InterruptedException e){e.printStackTrace();}
					sRet = CommandResult(chHandle);
					if(sRet != null)
						break;
					Thread.yield();
					nAttempt++;
				}
				// Leave after polling, whether a result arrived or the attempts ran out.
				break;
			}
			int Status = Status();
			// A non-negative status means the link is still usable, so wait and resend the
			// request.
			if(Status >= 0)
			{	try{Thread.yield();	Thread.sleep(200);}
					catch(InterruptedException ex){ex.printStackTrace();}
			}
			else
			{	Log.e("MTP2P", "\n***\n*** Status: " + String.valueOf(Status) + "\n***\n");
				// Listeners receive the negative status code, and the loop gives up without a
				// result.
				Intent BCaster = new Intent(BaseActivity.currentMessage + BROADCAST_ACTION_STATUS);
				BCaster.putExtra(EXTRA_STATUS, Status);
				LocalBroadcastManager sender = LocalBroadcastManager.getInstance(cntx_Parent);
				if(sender != null)
					sender.sendBroadcast(BCaster);
				break;
			}
		}
		// A request that produced no result is cancelled before returning, including after a
		// status error.
		if(sRet == null)
			CommandCancel(chHandle);
		bBusy = false;
		return sRet;
	}

	/**
	 * A null key is ignored and the previous key kept. The key is passed to the native side only
	 * by the next Connect.
	 */
	public void SetKey(String devKey)
	{	if(devKey != null)
			sKey = devKey;
	}

	private native int		Init			(Context cntx, String devKey, String Host, String User, String Password, boolean bClear, int mTimeout);
	public native boolean	IsTransfersEOF	(int chHandle);
	private native boolean	Destroy			(int chHandle);
	private native boolean	CommandCancel	(int chHandle);
	private native boolean	CommandRequest	(int chHandle, String Command, String Params);
	private native String	CommandResult	(int chHandle);
	public native int		Status			();
	private native String	RemoteIP		();
	private native int		SetStatus		(int Status);
	public native int		TransfersAvailable	(int chHandle);
	public native byte[]	TransfersRead		(int chHandle);
	public native long		TransfersWrite		(int chHandle, byte[] buffer, long offset);
	public native void		TransfersStop		(int chHandle);

	/**
	 * The library must be loaded before any native method runs. If it is absent, loading throws
	 * UnsatisfiedLinkError.
	 */
	static
	{	System.loadLibrary("MTP2P");
	}
}

package com.pelralia.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.PatternSyntaxException;

/**
 * Holds only static members. The path fields below are filled by setupExternalPaths, and
 * saveStreamToFile and openAppDatabase read them, so that setup has to run first.
 */
public abstract class AppUtils {

	/**
	 * Only true after setupExternalPaths found or created the appDataPath folder. Every call
	 * resets it to false first.
	 */
	public static boolean storageReady;
	public static File externalStorageDir;
	public static File databaseFile;
	public static String appDataPath;
	public static String appCachePath;
	public static String appPackagePath;
	public static String externalPath;
	public static String publicMoviesPath;
	public static String publicPicturesPath;

	/* Aux methods for sample size calculation */
    public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {

        // Always a power of two, and 1 when the image already fits. Halving before the loop keeps
        // the decoded size at or above the request. For example, 4000x3000 with a 500x500 request:
        // 2000/4=500 is not above 500, so the result is 4, giving 1000x750.
        int result = 1;

        if(height>reqHeight || width>reqWidth) {

            final int midHeight = height / 2;
            final int midWidth = width / 2;

            while ((midHeight / result) > reqHeight || (midWidth / result) > reqWidth) {
            	result *= 2;
            }

        }

        return result;
    }

    /* Get resource ID, securely */
    public static int getResourceId(Context context, String name, String category) {

    	// 0 means not found or a null argument. Callers test for values above 0.
    	int result = 0;

    	if(context!=null && name!=null && category!=null) {
    		result = context.getResources().getIdentifier(name, category, context.getPackageName());
    	}

    	return result;
    }

    /* Parse date strings to millis */
	public static long parseDateToMillis(String dateString, String format, Locale locale) {

		// Returns 0 on failure, which cannot be told apart from the epoch. dateString must be
		// non-null, since only pattern and parse errors are caught.
		long result = 0;

		// Use default locale, if not provided
		if(locale==null){
			locale = Locale.getDefault();
		}

		try {

			// Set up default format, if not provided
			if(format==null || format.trim().length()==0){
				// This is the same default pattern as formatDate, so its output parses back here.
				format = "yyyy-MM-dd HH:mm:ss Z";
			}

			// Parse date string to returned value
			SimpleDateFormat form = new SimpleDateFormat(format, locale);
			result = form.parse(dateString).getTime();

		} catch (IllegalArgumentException e) { // Illegal symbols for pattern
			e.printStackTrace();
		} catch (ParseException e) { // Anything can go wrong with input date
			e.printStackTrace();
		}

		return result;
	}

	/* Open database using choice of flags, securely, and optionally showing reason of failure */
	@SuppressLint("InlinedApi")
	public static SQLiteDatabase openDatabase(Context context, File file, int flags) {

		SQLiteDatabase result = null;
		String errMsg = null;

		if(file!=null){ // Database file must be provided

			// Disable localized collators for database opening attempt
			flags |= SQLiteDatabase.NO_LOCALIZED_COLLATORS;

			try {

				// Set enableWriteAheadLogging flag, if it's supported
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
					flags |= SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;
				}

				// Attempt to open database with selected flags
				result = SQLiteDatabase.openDatabase(file.getPath(), null, flags);

			} catch (SQLiteException e) { // When opening database fails

				// Process error
				e.printStackTrace();
				errMsg = e.getLocalizedMessage();

			}

		}

		// A null file also ends up here and shows the generic "_ErrorOpeningDatabase" alert. Every
		// failure shows a dialog, so the context must be able to host one, and the caller still
		// receives null.
		if(result==null){ // Opening database fails?

			// Show open database error dialog
			if(errMsg==null || errMsg.trim().length()==0){
				showAlertByName(context, "_ErrorOpeningDatabase", null);
			}else{
				showAlert(context, errMsg, null);
			}

		}

		return result;
	}

	/* Create a square bitmap securely */
	private static Bitmap createSquareBitmap(Bitmap original, int size) {
		
		Bitmap result = null;
		
		if(original!=null){ // Original must be provided
			
			// Set up working variables
			int newWidth = 0, newHeight = 0;
			
			// With size 0 the original is returned as it is and not recycled. On every other path
			// the original is recycled, so the caller must not use it afterwards.
			if(size==0){ // If no new sample size provided, just process original
				result = original;
				logSection("CreateSquareBitmap", "\n* Original: " + String.valueOf(original.getWidth()) + "x" + String.valueOf(original.getHeight())
					+ "\n* Result..: " + String.valueOf(result!=null));
			}else{ // Else calculate a scaled size for original
				
				// Set up variables from original
				final int width = original.getWidth(), height = original.getHeight();
				
				try {
					
					// Calculate new width and height, shorter side takes the requested size
					if(width>height){
						// The shorter side becomes size, and the longer side is divided by the
						// same integer factor. For example, 300x150 with size 75: 150/75=2, so the
						// result is 150x75; a side shorter than size takes its exact factor. A
						// square input keeps its original dimensions.
						newWidth = (int)((float)width / (height < size ? (float)height / size : height / size));
						newHeight = size;
					}else if(height>width){
						newWidth = size;
						newHeight = (int)((float)height / (width < size ? (float)width / size : width / size));
					}else{
						newWidth = width;
						newHeight = height;
					}
					
					// Create new scaled bitmap
					result = Bitmap.createScaledBitmap(original, newWidth, newHeight, false);
					String logMsg = "\n* Original: " + String.valueOf(original.getWidth()) + "x" + String.valueOf(original.getHeight())
						+ "\n* Sampled.: " + String.valueOf(newWidth) + "x" + String.valueOf(newHeight)
						+ "\n* Scaled..: " + String.valueOf(result.getWidth()) + "x" + String.valueOf(result.getHeight())
						+ "\n* Result..: " + String.valueOf(result!=null);
					logSection("CreateSquareBitmap", logMsg);
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// Drops a partly built result so that null is returned after an out-of-memory
					// error.
					if(result!=null){
						result.recycle();
						result = null;
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				
				original.recycle(); // Recycle, whatever
				
				System.gc();
				
			}
			
		}
		
		return result;
		
	}
	
	/* Read embedded bitmap from audio file path */
	@SuppressLint("NewApi")
	public static Bitmap extractAlbumArt(String path, boolean isUri) {
		
		Bitmap result = null;
		
		// MediaMetadataRetriever is used only from API 10. Older devices always get null.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){
			
			// Instantiate a media metadata retriever to get embedded art from audio file
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			
			try { // Set data source for media metadata retriever
				// isUri selects the single-argument setDataSource. Otherwise the overload with an
				// empty header map is used.
				if(isUri){
					retriever.setDataSource(path);
				}else{
					retriever.setDataSource(path, new HashMap<String, String>());
				}
				byte[] embedded = retriever.getEmbeddedPicture();
				if(embedded!=null){ // If embedded picture is available, then extract a bitmap from its byte array
					// Size 0 returns the decoded bitmap unscaled. A byte array that cannot be
					// decoded gives null.
					result = createSquareBitmap(BitmapFactory.decodeByteArray(embedded, 0, embedded.length, null), 0);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
			// Release media metadata instance; since API 29 release() declares IOException.
			try {
			retriever.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	/* Setup an EditText view */
	@SuppressLint("InlinedApi")
	public static EditText createEditText(Context context, boolean isPassword, boolean isOutline, boolean showPassword, View.OnFocusChangeListener focusListener, TextWatcher textListener) {
		
		// Create view
		EditText result = new EditText(context);
		// The field is enabled only when it is outlined. A filled field is shown but not editable.
		result.setEnabled(isOutline);
		// IME_FLAG_FORCE_ASCII exists from API 16, hence the InlinedApi suppression.
		result.setImeOptions((isPassword ? EditorInfo.IME_FLAG_FORCE_ASCII : 0) | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		result.setSingleLine();
		result.setText("");
		result.setTextColor(Color.DKGRAY);
		result.setTextSize(16.0f);
		// Set up background drawable shape
		ShapeDrawable background = new ShapeDrawable(new RectShape());
		// Set up drawable paint
		Paint drawablePaint = background.getPaint();
		drawablePaint.setAntiAlias(true);
		drawablePaint.setColor(Color.LTGRAY);
		// BaseActivity.instance must be set before this call. The stroke is one pixel per density
		// unit.
		drawablePaint.setStrokeWidth(BaseActivity.instance.density);
		drawablePaint.setStyle(isOutline ? Paint.Style.STROKE : Paint.Style.FILL);
		// Set EditText background
		result.setBackgroundDrawable(background);
		
		if(isPassword){ // Setup special stuff for password field
	        
			int showImg = AppUtils.getResourceId(context, "mt_020_dot_gray", "drawable");
	        int hideImg = AppUtils.getResourceId(context, "mt_020_eye_gray", "drawable");
	        
	        result.setCompoundDrawablePadding(10);
	        result.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        // While the password is shown, the "dot" image is displayed. While it is hidden, the
	        // "eye" image is displayed.
	        if(showPassword){
	        	result.setCompoundDrawablesWithIntrinsicBounds(0, 0, showImg, 0);	// Right drawable
	        	result.setTransformationMethod(null);								// ShowPassword
	        }else{
	        	result.setCompoundDrawablesWithIntrinsicBounds(0, 0, hideImg, 0);	// Right drawable
	        	result.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        }
	        
	        result.setOnTouchListener(new PasswordToggleListener(hideImg, showImg)); // OnTouchListener, self-contained
	    
		}
		
		if(focusListener!=null){
			result.setOnFocusChangeListener(focusListener); // OnFocusListener
		}
		if(textListener!=null){
			result.addTextChangedListener(textListener); // TextListener
		}
	        
		return result;
	}
	
	/* Format date strings  */
	public static String formatMillis(long millis, String format, TimeZone timezone) {
		
		// This defaults to UTC, while formatDate on its own uses the device time zone.
		if(timezone==null){ // Default to UTC
			timezone = TimeZone.getTimeZone("UTC");
		}
		
		return formatDate(new Date(millis), format, timezone);
	}

	/* Save an input stream to a file accessed by caller */
	public static String saveStreamToFile(InputStream source, String fileName) {
		
		String result = null;
		
		if(source!=null && fileName!=null){ // Streams and filename are necessary
			
			// Prepare file name for target file to be written for caller
			fileName = fileName.trim();
			if(fileName.length()>0){
				FileOutputStream dest = null;
				try { // Set up file path for target file
					// The saved name is appCachePath, then '.', then the text after the last
					// separator. For example, "/a/photo.jpg" becomes appCachePath + ".photo.jpg",
					// and "photo.jpg" the same.
					result = AppUtils.appCachePath + "." + AppUtils.getFileName(fileName, true);
					// A failure to open or copy sets the result back to null. The source stream is
					// left open for the caller to close.
					dest = new FileOutputStream(result);
					// Copy stream contents to target file
					byte[] buffer = new byte[16384];
					int count = -1;
					// read returns -1 only at end of stream. A read of 0 bytes writes nothing and
					// the loop goes on.
					while((count = source.read(buffer))>=0){
						dest.write(buffer, 0, count);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					result = null;
				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				}
				
				// Flush and close destination stream
				if(dest!=null){
					try {
						dest.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						dest.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			
		}
		
		logSection("SaveStreamToFile", "Path: " + (result==null ? "<null>" : result));
		
		return result;
	}
	
	/* Format a date for a parent method */
	public static String formatDate(Date date, String format, TimeZone timezone) {
		
		String result = "";
		
		try {
			
			// Set up default date format, if not provided
			if(format==null || format.trim().length()==0){
				format = "yyyy-MM-dd HH:mm:ss Z";
			}
			
			// Create date formatter, to set format and timezone
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
			formatter.setTimeZone(timezone==null ? TimeZone.getDefault() : timezone);
			
			// Set up date, if not provided
			if(date==null){
				// A null date formats the current time. Any failure returns "".
				date = new Date();
			}
			
			// Format date in required pattern, using required timezone
			String formatted = formatter.format(date);
			result = formatted==null ? "" : formatted.trim();
			
		} catch (IllegalArgumentException e) { // Illegal formatting symbols
			e.printStackTrace();
		} catch (NullPointerException e) { // Anyway, pattern must be provided
			e.printStackTrace();
		}
		
		return result;
	}
	
	/* Post a Toast task to a given UI activity message queue */
	public static void postUiMessageById(Activity activity, int titleId, int msgId) {
		
		// Create and start task
		activity.runOnUiThread(new ShowResourceToastTask(activity, titleId, msgId));
	}
	
	/* Post a Dialog task to a given UI activity message queue */
	public static void postUiMessage(Activity activity, String title, String message) {
		// Create and start task
		activity.runOnUiThread(new ShowExitDialogTask(activity, title, message));
	}
	
    /* Post a Dialog task to a given UI activity message queue */
    public static void postUiDialog(Activity activity, String title, String message, String cancelTxt, String confirmTxt, String secondTxt, ResultCallback resultCallback) {
        // Create and start task
        activity.runOnUiThread(new ShowDialogTask(activity, title, message, cancelTxt, confirmTxt, secondTxt, resultCallback));
    }

	/* Show an alert identified by resource IDs */
	public static void showAlertById(Context context, int titleId, int messageId) {

		// Cache resource strings, or set default
		String titleStr = titleId>0 ? context.getString(titleId) : "";
		// An id of 0 gives an empty string. showAlertByName passes 0 for names that do not
		// resolve.
		String messageStr = messageId>0 ? context.getString(messageId) : "";

		// Display alert
		showAlert(context, titleStr, messageStr);
	}

    /* Show a confirmation dialog identified by resource IDs */
    public static void showConfirmById(Context context, int messageId, ResultCallback resultCallback) {

        // Cache resource strings, or set default
        String messageStr = messageId>0 ? context.getString(messageId) : null;

        // Display alert
        showConfirmDialog(context, messageStr, null, null, null, null, resultCallback);
    }

	/* Toggle keyboard display for an edittext field */
	public static void toggleKeyboard(Context context, View view, boolean toOpen, long delay) {
		
		// Get input method service, or null
		InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(manager!=null){ // Manager must exist
			
			// Show keyboard menu, delaying to let menu bar to process deleting
			if(toOpen!=manager.isAcceptingText()){
				// A delay of 0 is raised to 100 ms. The task is posted only when the wanted
				// keyboard state differs from the current one.
				if(delay==0){
					delay = 100;
				}
				view.postDelayed(new SoftInputTask(toOpen, view, manager), delay);
			}
			
		}
		
	}

	/* Show a file with its corresponding app */
	public static void openFileWithApp(Context context, String path, int type, boolean isUri) {

		// If there is no display path, then exit
		if(path.trim().length()>0){

			// Set up MIME string for helper app
			String mimeType = null;
			// Codes outside 1 to 11 leave mimeType null, and the method returns without any
			// message. path must be non-null.
			switch(type){
			case 1: // Set up MIME string for application to play audio
				mimeType = "audio/*";
				break;
			case 2: // Set up MIME string for application to view image
				mimeType = "image/*";
				break;
			case 3: // Text document
				mimeType = "text/*";
				break;
			case 4: // Set up MIME string for application to play video
				mimeType = "video/*";
				break;
			case 5: // Binary file
				mimeType = "application/*";
				break;
			case 6: // Excel sheet
				mimeType = "application/vnd.ms-excel";
				break;
			case 7: // HTML page
				mimeType = "text/html";
				break;
			case 8: // PDF document
				mimeType = "application/pdf";
				break;
			case 9: // PowerPoint presentation
				mimeType = "application/vnd.ms-powerpoint";
				break;
			case 10: // Text document
				mimeType = "text/*";
				break;
			case 11: // Word document
				mimeType = "application/msword";
				break;
			}

			if(mimeType!=null){ // If we have a MIME string for helper application, then try to call it

				// Set up operation flag for helper app
				boolean success = false;

				try { // Try to open file to show

					// Set up intent for helper app
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					// Set up intent data
					Uri data = isUri ? Uri.fromFile(new File(path)) : Uri.parse(path);
					if(data!=null){ // URI's parsed ok
						// Set intent data and MIME string
						intent.setDataAndType(data, mimeType);
						// Run intent
						context.startActivity(intent);
						// Set only after startActivity returns, so a missing handler or a refused
						// start shows "_ErrorSystem".
						success = true;
					}

				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}

				// If fails to open file, then show error message
				if(!success){
					showAlertByName(context, "_ErrorSystem", "_ErrorNoSupportedApp");
				}

			}

		}

	}

	/* Show a text input dialog */
	public static void showInputDialog(Context context, String title, String text, String invalidChars, String hintMsg, ResultCallback resultCallback) {

		try {

			// Set up layout to contain input field
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int)(10 * BaseActivity.instance.density);
            layout.setPadding(padding, padding, padding, padding);
            EditText input = AppUtils.createEditText(context, false, true, false, null, null);
            input.setText(text==null ? "" : text);
            layout.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView hint = new TextView(context);
            hint.setText(hintMsg==null ? "" : hintMsg);
            hint.setTextColor(Color.RED);
            hint.setTextSize(16.0f);
            layout.addView(hint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Set up input filter, if any
            if(invalidChars!=null && invalidChars.length()>0){
            	// With a filter, the hint starts hidden. Any exception while building or showing
            	// the dialog is only printed.
            	hint.setVisibility(View.GONE);
                InputFilter filter = new InvalidCharInputFilter(invalidChars, hint);
                input.setFilters(new InputFilter[] { filter });
            }

            // Create listeners
            EditTextConfirmListener listener = new EditTextConfirmListener(resultCallback, input);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if(title!=null){
            	builder.setTitle(title);
            }
            builder.setNegativeButton(getResourceId(context, "_Cancel", "string"), listener);
            builder.setPositiveButton(getResourceId(context, "_OK", "string"), listener);
            builder.setOnCancelListener(new DialogDismissListener(resultCallback));
            builder.setView(layout);

			// Show dialog
			builder.show();

			// Display keyboard for input field
			toggleKeyboard(context, input, true, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* Show a confirmation dialog with optional custom buttons */
	public static void showConfirmDialog(Context context, String title, String message, String noText, String yesText, String allText, ResultCallback resultCallback) {

		try {

			// Set up listeners
			DialogResultListener listener = new DialogResultListener(resultCallback);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if(title!=null){
            	builder.setTitle(title);
            }
            if(message!=null){
            	builder.setMessage(message);
            }
			if(noText==null) {
				builder.setNegativeButton(getResourceId(context, "_No", "string"), listener);
			} else {
				builder.setNegativeButton(noText, listener);
			}
			if(yesText==null) {
				builder.setPositiveButton(getResourceId(context, "_Yes", "string"), listener);
			} else {
				builder.setPositiveButton(yesText, listener);
			}
			// null adds no neutral button, "" uses the "_All" resource, and any other text is used
			// as it is. null no or yes text falls back to "_No" or "_Yes".
			if(allText!=null) {
				if(allText.length()==0) {
					builder.setNeutralButton(getResourceId(context, "_All", "string"), listener);
				} else {
					builder.setNeutralButton(allText, listener);
				}
			}
            builder.setOnCancelListener(new DialogCancelListener(resultCallback));

			// Show dialog
			builder.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* Share image */
    public static void shareImage(Context context, String path, String[] pckgNames) {

        // Set Content Uri
        Uri fileUri = Uri.fromFile(new File(path));

        if(fileUri!=null){

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if(resolvedInfoList!=null && !resolvedInfoList.isEmpty()){

                // Set up list of intents for targeted packages
                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                try {

                    // Iterate resolved info to find targeted package intents
                    for(ResolveInfo resolveInfo : resolvedInfoList){
                        for(String pckgName : pckgNames){
                            // Entries in pckgNames must be non-null and lowercase. Only the
                            // package and activity names are lowercased before the substring test.
                            // The break adds at most one intent per resolved activity.
                            if(resolveInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(pckgName)
                            || resolveInfo.activityInfo.name.toLowerCase(Locale.getDefault()).contains(pckgName)){
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                // "_ShareFrom" is used as a format string with the app name as its
                                // argument. getStringByName falls back to the key itself when the
                                // resource is missing.
                                intent.putExtra(Intent.EXTRA_TEXT, String.format(AppUtils.getStringByName(context, "_ShareFrom"), AppUtils.getStringByName(context, "AppName")));
                                intent.setPackage(resolveInfo.activityInfo.packageName);
                                intent.setType("image/*");
                                targetedShareIntents.add(intent);
                                break;
                            }
                        }
                    }

                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }

                if(!targetedShareIntents.isEmpty()){

                    try {

                        // Get the first intent, to start activity
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), AppUtils.getStringByName(context, "_PleaseSelect"));
                        if(chooserIntent!=null){
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                            context.startActivity(chooserIntent);
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                }

            }

        }

    }

	/* Save a bitmap to a file in the given format */
	public static void saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {

		if(path!=null){

			// Prepare target file path
			String filePath = path.trim();
			if(filePath.length()>0){
				FileOutputStream dest = null;
				try {
					// The file is opened before the bitmap is checked, so a null bitmap still
					// leaves an empty file at the path.
					dest = new FileOutputStream(filePath);
					if(bitmap!=null){
						// Quality 90 is ignored by lossless formats such as PNG. format must be
						// non-null here because the log line calls toString on it.
						boolean compressed = bitmap.compress(format, 90, dest);
						logSection("SaveBitmapToFile", "Path...: " + path + "\n* Format.: " + format.toString()
								+ "\n* Quality: " + String.valueOf(90) + "\n* Result.: " + String.valueOf(compressed));
					}
					dest.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Close destination stream
				if(dest!=null){
					try {
						dest.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

		}

	}
	
	/* Set button style according to current activity theme */
	public static void setStateBackground(View view, int normal, int pressed, int disabled) {

		if(normal==0){ // Set background drawable shape
			StateListDrawable stateDrawable = new StateListDrawable();
			if(disabled!=0){
				// StateListDrawable uses the first matching state, so the disabled color wins over
				// pressed. With disabled 0, no disabled state is added.
				stateDrawable.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(disabled));
			}
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.LTGRAY));
			// The parameter named pressed colors the not-pressed state, and a pressed view always
			// shows LTGRAY.
			stateDrawable.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(pressed));
			// Apply background to view
			view.setBackgroundDrawable(stateDrawable);
		}else{ // Set background solid color
			// Because 0 selects the state list, a fully transparent solid background cannot be
			// requested.
			view.setBackgroundColor(normal);
		}

	}

	/* Use rotate and fade animation to rotate views, securely */
	public static void rotateView(View view, int fromDegree, int toDegree, boolean isRotated, long duration) {
		
		// Rotate view animation, securely
		if(view!=null){
			
			// Get an animation
			RotateAnimation animation = (RotateAnimation)view.getAnimation();
			// The cast assumes any animation already on this view is a RotateAnimation. A view
			// that fadeView also animates would throw ClassCastException here.
			if(animation!=null){
				animation.cancel();
				view.clearAnimation();
			}
			
			// A new rotation starts only on a visible view, and only if there was no animation or
			// the old one reports ended after being cancelled.
			if(view.getVisibility()==View.VISIBLE && (animation==null || animation.hasEnded())){
				
				// Mirror angles, if requested
				if(!isRotated){
					// With isRotated false, 90 and 270 are swapped in both angles and 0 and 180
					// are kept. For example, 0→90 becomes 0→270.
					fromDegree = fromDegree==90 ? 270 : fromDegree==270 ? 90 : fromDegree;
					toDegree = toDegree==90 ? 270 : toDegree==270 ? 90 : toDegree;
				}
				
				// Calculate center for drawables
				int pivotX = view.getWidth()/2, pivotY = view.getHeight()/2;
				// Adjust 0 rotation to 360 to smooth rotation
				if(fromDegree==0 && toDegree==270) fromDegree = 360; // When fromDegree is 0 and toDegree is 270
				// Together with the line above, this turns 0→270 into 360→270 and 270→0 into
				// 270→360. Each becomes a 90 degree turn instead of a 270 degree sweep the other
				// way round.
				if(toDegree==0 && fromDegree==270) toDegree = 360; // When fromDegree is 270 and toDegree is 0
				
				// Create animation
				animation = new RotateAnimation(fromDegree, toDegree, pivotX, pivotY);
				// The pivot is the view's size at call time. Before layout both values are 0, so
				// the turn happens about the top-left corner.
				animation.setDuration(duration);
				// Keeps the view drawn at toDegree after the animation ends. The view's own
				// rotation property is not changed.
				animation.setFillAfter(true);
				// Start animation
				view.startAnimation(animation);
			}
			
		}
		
	}
	
    /* Fade or show a view, securely */
	@SuppressLint("NewApi") // Due to getAlpha method
	public static void fadeView(View view, boolean direct) {
		
		// CrossFade two views, securely
		if(view!=null){
			
			// Get an animation
			AlphaAnimation animation = (AlphaAnimation)view.getAnimation();
			// Same cast rule as rotateView: any animation on this view must be an AlphaAnimation.
			if(animation!=null){
				animation.cancel();
				view.clearAnimation();
			}
			
			if(animation==null || animation.hasEnded()){

				// Animate alpha channels
				animation = new AlphaAnimation(view.getAlpha(), direct ? 1 : 0);
				animation.setDuration(300L);
				animation.setAnimationListener(new ViewFadeListener(view, direct));
				// Start animation
				view.startAnimation(animation);
				
			}
			
		}
		
	}

	/* Log a diagnose message */
	public static void logMessage(String content) {

		// Build diagnose message (output is disabled)
		content = content==null ? "<null>" : content;
		// The string is built and dropped, so nothing is written anywhere.
		new StringBuilder().append("*\n* ").append(content).append("\n*").toString();

	}

	/* Log a diagnose message to store logs */
	public static void logSection(String sectionName, String message) {

		// Build diagnose message (output is disabled)
		message = message==null ? "<null>" : message;
		new StringBuilder().append("\n \n******************************\n* ").append(sectionName)
		.append("\n*-----------------------------\n* ").append(message)
		.append("\n*\n******************************\n ").toString();

	}

	/* Replace the content of a list of a given item class */
	@SuppressWarnings("unchecked")
	public static void replaceListContents(List oldList, List newList) {

		try {

            // oldList is cleared first, so a failing addAll leaves it empty. A null or empty
            // newList also empties it. oldList must be non-null.
            oldList.clear();
            if(newList!=null && !newList.isEmpty()){
                oldList.addAll(newList);
            }

		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}

	}

	/* Check if another application is on top */
	public static boolean isAnotherAppOnTop(Context context) {

		boolean result = false;

		if(context!=null){

			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(activityManager!=null){

                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

                if(taskInfo!=null && !taskInfo.isEmpty()){

                    ComponentName topActivity = taskInfo.get(0).topActivity;
                    if(topActivity!=null){
                        // True only when the top task's package differs from this app's package. A
                        // null context gives false.
                        result = (topActivity.getPackageName().compareTo(context.getPackageName()) != 0);
                    }

                }

            }

		}

		return result;
	}

	/* Set up external storage paths */
	public static boolean setupExternalPaths(Context context, String subFolder) {

		// Set up working variables
		boolean success = false;
		storageReady = false;
        // Set up general paths: SD card and app data
        externalStorageDir = Environment.getExternalStorageDirectory();

        // Set up public folders
        try {

            // Set up movies folder
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if(file!=null){
                // Set up path to movies folder
                publicMoviesPath = file.getAbsolutePath();
                if(!file.exists()){ // If public movies folder does not exist, then try to create it
                    file.mkdirs();
                }
            }

            // Set up pictures folder
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if(file!=null){
                // Set up path to pictures folder
                publicPicturesPath = file.getAbsolutePath();
                if(!file.exists()){ // If public pictures folder does not exist, then try to create it
                    file.mkdirs();
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

		// publicMoviesPath and publicPicturesPath are set above whether or not storage is mounted.
		// The else branch below leaves them unchanged.
		if(externalStorageDir!=null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			// Set up external path
			externalPath = externalStorageDir.getPath() + File.separator;
			// Set up package path for this app
			appPackagePath = new StringBuilder().append(externalPath).append("Android").append(File.separator).append("data").append(File.separator).append(context.getPackageName()).append(File.separator).toString();
			// Set up cache path for this app
			appCachePath = new StringBuilder().append(appPackagePath).append(".cache").append(File.separator).toString();
			// Set up data path for this app
			appDataPath = subFolder==null ? appPackagePath : externalPath + (subFolder.length()==0 ? "" : subFolder + File.separator);
			// Set up no media file name
			String noMediaFileName = ".nomedia";

			try {

				// Set up app package folder
				File appFolder = new File(appPackagePath);
				if(!appFolder.exists()){
					appFolder.mkdirs();
				}

				if(appFolder.exists()){

					// Create no media files to avoid multimedia scan
					File noMedia = new File(appPackagePath + noMediaFileName);
					if(!noMedia.exists()){
						noMedia.createNewFile();
					}

					// Set up cache folder
					appFolder = new File(appCachePath);
					if(!appFolder.exists()){
						appFolder.mkdirs();
					}

					if(appFolder.exists()){

						// Create no media files to avoid multimedia scan
						noMedia = new File(appCachePath + noMediaFileName);
						if(!noMedia.exists()){
							noMedia.createNewFile();
						}

					}

				}

				// Create data folder for this app, if it doesn't exist
				appFolder = new File(appDataPath);
				// Only the data folder decides storageReady. If the package or cache folder cannot
				// be created, the result is not affected.
				if(appFolder.exists()){

					storageReady = true;

				}else if(appFolder.mkdirs()){

					storageReady = true;

				}

                // An exception above leaves both storageReady and success false.
                success = storageReady;

			} catch (IOException e) { // There would be a problem saving NO MEDIA file
				e.printStackTrace();
			} catch (SecurityException e) { // Fails to read external storage
				e.printStackTrace();
			}

		}else{

			externalStorageDir = null;
			externalPath = "";
			appPackagePath = "";
			appCachePath = "";
			appDataPath = "";

		}

		logSection("GetExternalPath", "\n* PublicMoviesPath....: " + publicMoviesPath
				+ "\n* PublicPicturesPath..: " + publicPicturesPath
				+ "\n* ExternalAbsolutePath: " + (externalStorageDir==null ? "" : externalStorageDir.getAbsolutePath())
				+ "\n* ExternalPath........: " + externalPath
				+ "\n* AppPackagePath......: " + appPackagePath
				+ "\n* AppCachePath........: " + appCachePath
				+ "\n* AppDataPath.........: " + appDataPath);

		return success;
	}

	/* Read frame from video file path */
	@SuppressLint("NewApi")
	public static Bitmap getVideoFrame(String path, boolean isUri) {
		
		Bitmap result = null;
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){
			
			// Instantiate a media metadata retriever to get a frame from video file
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			
			try { // Set data source for media metadata retriever
				if(isUri){
					retriever.setDataSource(path);
				}else{
					retriever.setDataSource(path, new HashMap<String, String>());
				}
				
				// Take and process a frame taken from video file
				Bitmap videoFrame = retriever.getFrameAtTime();
				// The frame's shorter side is scaled to 75 and the full-size frame is recycled. If
				// no frame is returned, the result is null.
				result = createSquareBitmap(videoFrame, 75);
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
			// Release media metadata instance; since API 29 release() declares IOException.
			try {
			retriever.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return result;
	}

	/* Get a string resource by name */
	public static String getStringByName(Context context, String stringName) {

		// Set up return value
		String result = stringName;
		// Get resource ID
		int resourceId = AppUtils.getResourceId(context, stringName, "string");
		// A missing resource returns the name itself, not null.
		if(resourceId>0){ // Load resource
			result = context.getString(resourceId);
		}

		return result;
	}

	/* Encode URL properly */
	public static String encodeUrl(String url) {

		try {

			// Encode URL components
			URL encodeUrl = new URL(url);
			// The multi-argument URI constructor quotes characters that are illegal in each
			// component, and toASCIIString escapes non-ASCII ones. On failure, the original string
			// is kept.
			url = new URI(encodeUrl.getProtocol(), encodeUrl.getUserInfo(), encodeUrl.getHost(), encodeUrl.getPort(), encodeUrl.getPath(), encodeUrl.getQuery(), encodeUrl.getRef()).toASCIIString();

		} catch (MalformedURLException e) { // If fails to encode, then fall back to original URL
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// Encode remaining # as %23
		url = url.replaceAll("#", "%23");

		return url;

	}

	/* Post an Alert task to a given UI activity message queue */
	public static void postUiAlert(Activity activity, String title, String message) {
		// Create and start task
		activity.runOnUiThread(new ShowMessageTask(activity, title, message));
	}

	/* Show an alert of a given title and message */
	public static void showAlert(Context context, String title, String message) {

		try {

			// Create message alert
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			// A null or empty message leaves the alert with no body. The only button is "_OK", and
			// it just dismisses.
			if(message!=null && message.length()>0){
				alertBuilder.setMessage(message);
			}
            alertBuilder.setNegativeButton(getResourceId(context, "_OK", "string"), null);
			alertBuilder.setTitle(title==null ? "" : title);
			// Show alert
			alertBuilder.show();
    
		} catch (Exception e) { // Whatever thing happens with alert
			e.printStackTrace();
		}

	}

	/* Log a diagnose message as a banner */
	public static void logBanner(String sectionName, String section) {

		// Build diagnose message (output is disabled)
		new StringBuilder().append("\n \n******************************\n* ").append(sectionName)
		.append("\n*-----------------------------\n* ").append(section==null ? "<null>" : section)
		.append("\n*").toString();

	}

	/* Check if layout section is portrait */
	public static  boolean isPortrait(Context context) {

		// A null context, landscape or undefined orientation all give false.
		return (context!=null && context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT);
	}

	/* Open settings database, securely */
	public static SQLiteDatabase openAppDatabase(Context context, String name) {

		// Set up working variables
		SQLiteDatabase result = null;

		// The check uses appDataPath, but the file is placed in appPackagePath. setupExternalPaths
		// sets both together, and sets them to "" rather than null when storage is not mounted, so
		// length() is safe to call here.
		if(storageReady && appDataPath.length()>0){

			// Set up database path complete filename
			String packageName = context.getPackageName();
			try {
				String fileName = "";
				int i = packageName.lastIndexOf('.');
				// Set up filename for database file
				if(i>=0){ // If it's a reverse URL style package path
					fileName = packageName.substring(i);
				}else{ // Otherwise, take the complete package path
					fileName = packageName;
				}
				// The name argument is replaced by the text from the last '.' of the package name,
				// dot included. For example, package com.a.camera gives ".camera", and the file
				// ".camera.db". The caller's name survives only if this derivation throws.
				name = fileName;
			} catch (IndexOutOfBoundsException e) { // Fails to locate filename
				e.printStackTrace();
			} catch (NullPointerException e) { // Fails to set up filename
				e.printStackTrace();
			}

			// Set up database file
			String databaseName = name + ".db";
			// Kept in the static field so other code can reach the file opened last.
			databaseFile = new File(appPackagePath, databaseName);
			// Set up open database flags
			int flags = SQLiteDatabase.CREATE_IF_NECESSARY;
			// Open database, allowing to be updated
			result = AppUtils.openDatabase(context, databaseFile, flags);

		}

		return result;
	}
	
	/* Get file extension from path or name */
	public static String getFileExtension(String fileNamePath) {

		// Set up extension variable
		String result = "";
		
		try {
			
			// Search for last extension separator to extract
			int i = fileNamePath.lastIndexOf(".");
			// The extension keeps its dot: "photo.jpg" gives ".jpg". Names starting with a dot,
			// such as ".nomedia", give "".
			if(i>0){
				result = fileNamePath.substring(i);
			}
			
		} catch (IndexOutOfBoundsException e) { // Fails to set up separator index
			e.printStackTrace();
		} catch (NullPointerException e) { // Fails to extract filename
			e.printStackTrace();
		}
		
		return result;
	}

	/* Get file name from path */
	public static String getFileName(String path, boolean includeExt) {

		// Set up file name variable
		String result = "";

		try {

			// Search for last path separator to extract
			int i = path.lastIndexOf(File.separator);
			if(i>0 || includeExt){
				// includeExt false keeps the separator: "/a/photo.jpg" gives "/photo.jpg" rather
				// than dropping the extension, and no separator, or one only at index 0, gives "".
				// includeExt true gives the text after the last separator, or the whole name.
				result = path.substring(includeExt ? i+1 : i); // i+1 to eliminate / char
			}

		} catch (IndexOutOfBoundsException e) { // Fails to set up separator index
			e.printStackTrace();
		} catch (NullPointerException e) { // Fails to extract filename
			e.printStackTrace();
		}

		return result;
	}

	/* Show an alert identified by resource names */
	public static void showAlertByName(Context context, String titleKey, String messageKey) {

		// Resolve resource IDs from names
		int titleId = AppUtils.getResourceId(context, titleKey, "string");
		int messageId = AppUtils.getResourceId(context, messageKey, "string");

		// Display alert
		showAlertById(context, titleId, messageId);

	}

	/* Log an error message */
	public static void logError(String operation, String message) {

		// Build diagnose message (output is disabled)
		new StringBuilder().append("*\n* ").append(message==null ? "<null>" : message)
		.append("\n*-----------------------------\n* ").append(operation)
		.append("\n******************************\n ").toString();
	}

	/* Prepend a separator to a path */
	public static String prependSeparator(String text) {

		String result = "";

		if(text!=null){
			text = text.trim();
			if(text.length()>0){
				result = File.separator + text;
			}
		}

		return result;
	}

	/* Get parent path from a fullpath, or the path itself if it has no parent */
	public static String getParentPath(String path) {

		String result = path;

		try {

			int i = path.lastIndexOf(File.separator);
			// "/a/b.jpg" gives "/a". "/b.jpg" and names without a separator come back unchanged,
			// and null gives "".
			if(i>0){
				result = path.substring(0, i);
			}

		} catch (IndexOutOfBoundsException e) { // Fails to set up separator index
			e.printStackTrace();
			result = "";
		} catch (NullPointerException e) { // Fails to extract filename
			e.printStackTrace();
			result = "";
		}

		return result;
	}
	
	/* Remove trailing slash, if exists */
	public static String removeTrailingSlash(String content) {

		String result = content;
		// content must be non-null. Only one trailing slash is removed, so "a//" becomes "a/".
		int i = result.length()-1;
		if(i>=0){
			try {
				if(result.charAt(i)=='/'){
					result = result.substring(0, i);
				}
			} catch (IndexOutOfBoundsException e) { // Thrown if index is negative or greater than the string length
				e.printStackTrace();
			}
		}else{
			result = "";
		}
		
		return result;
	}
	
	/* Convert HTML numeric entities to percent-encoded hex */
	public static String decodeNumericEntities(String content) {
    	
    	try {
    		
	    	while(true) { // Repeat until no &# are left in the string
		    	// Only decimal entities are handled. For example, "&#233;" becomes "%e9" and
		    	// "&#32;" becomes "%20". Values above 255 give more digits: "&#8364;" becomes
		    	// "%20ac".
		    	int startOffset = content.indexOf("&#");
		    	if(startOffset<0) break; // If NOT FOUND -1, stop looping
		    	// Get limits of entity number
		    	startOffset += "&#".length();
		    	final int endOffset = content.indexOf(";", startOffset);
		    	// Decoding stops at the first "&#" with no ';' after it, even if later entities
		    	// are complete.
		    	if(endOffset<=startOffset) break; // Unterminated or empty entity, stop decoding
		    	// Convert entity number and substitute it in original
		    	final String unicodeStr = content.substring(startOffset, endOffset);
		    	// A hex entity such as "&#x41;" throws NumberFormatException here. The exception
		    	// is caught, and the content converted so far is returned.
		    	final int unicodeInt = Integer.valueOf(unicodeStr);
		    	final String unicodeHex = String.format("%%%02x", unicodeInt); // Hex value with at least two digits, preceded by %
		    	// Replaces every copy of this entity at once, so each pass removes at least one
		    	// distinct entity.
		    	content = content.replaceAll("&#" + unicodeStr + ";", unicodeHex);
	    	}

		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}
    	
    	return content;
	}

}

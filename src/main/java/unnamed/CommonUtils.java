/*
 * Static helpers for an Android media-sharing app. They cover lenient parsing with fallback
 * values, path splitting and naming, a size-capped thumbnail cache index, and reading values out
 * of JSON and DOM elements, including filling objects' fields by reflection. They also build URL
 * query strings and read screen metrics, media thumbnails, metadata and network details. Many
 * methods reach resources and system services through MainActivity.getInstance(), so that instance
 * must exist before they are called. The only shared state is the synchronized thumbnail list and
 * the atomic view-id counter. Many methods catch every Throwable, log or ignore it, and return 0,
 * "", null, false or the input unchanged.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotec.ishare.AudioPlayerActivity;
import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every member is static, so no instance state is involved.
 */
public final class CommonUtils {

	/**
	 * Thumbnail file names in insertion order, oldest at index 0; addThumbCacheFile caps it at 512
	 * entries, well past the initial capacity of 100.
	 */
	static Vector<String> mThumbCaches = new Vector<String>(100);
	/**
	 * Prefix that marks a getPropValue path segment as an array index, as in "array:2".
	 */
	private final static String ARRAYLABEL="array:";

	/**
	 * The argument is scaled as density-independent pixels and the float result is truncated, so
	 * at density 1.5 a value of 11 gives 16.5, returned as 16.
	 */
	public static int pointToPixels(int point){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, point, MainActivity.getInstance().getResources().getDisplayMetrics());
	}

	/**
	 * Returns true only when Integer.parseInt accepts the text, so null, " 5" and "2147483648"
	 * (beyond int range) all give false.
	 */
	public static boolean isInteger( String input ) {  
		boolean stringIsInt;
		try {  
			Integer.parseInt( input );  
			stringIsInt = true; 
		}  catch( Exception e) {
			stringIsInt = false;
		}
		return stringIsInt;
	}  

	/**
	 * Float.parseFloat trims whitespace and accepts forms such as "1e3" and "NaN"; null throws and
	 * so gives false.
	 */
	public static boolean isFloat( String input ) {  
		boolean stringIsFloat;
		try {  
			Float.parseFloat( input );  
			stringIsFloat = true; 
		}  catch( Exception e) {
			stringIsFloat = false;
		}
		return stringIsFloat;
	}  

	/**
	 * Empty segments from leading or doubled slashes are skipped, and each prefix is rebuilt with
	 * a leading '/', so "a//b/c" creates "/a", "/a/b" and "/a/b/c" in that order.
	 */
	public static void createAllDirs(String saveFolder) {
		String[] dirs=  saveFolder.split("[/]");
		String dir="";
		for(int i=0;i<dirs.length;i++) {
			if(!dirs[i].equals("") ) {
				dir= dir + "/" + dirs[i];
				if(!FileManager.isFolderExist(dir))
					FileManager.createFolder(dir);
			}
		}
	}

	/**
	 * Works like createAllDirs but leaves out the last segment as the file name, so "/x/y/f.txt"
	 * creates "/x" and "/x/y". Because split drops trailing empty strings, "/x/y/" treats "y" as
	 * the file name.
	 */
	public static void createAllDirsByFilePath(String filePath) {
		String[] dirs=  filePath.split("[/]");
		String dir="";
		if(dirs.length>1) {
			for(int i=0;i<dirs.length-1;i++) 
				if(!dirs[i].equals("") ) {	
					dir= dir + "/" + dirs[i];
					if(!FileManager.isFolderExist(dir))
						FileManager.createFolder(dir);
				}

		}
	}

	/**
	 * Holds the list's lock for the whole add, evict and save sequence, so the saved index always
	 * matches the list. Names are not checked for duplicates, so a repeated name takes a second
	 * slot.
	 */
	public static void addThumbCacheFile(String thumbFilePath) {

		synchronized (mThumbCaches) {
			mThumbCaches.add(thumbFilePath);
			// Evicts from the front, removing the oldest file from the cache folder, until at most
			// 512 names remain.
			while(mThumbCaches.size()>512) {
				String oldestName=mThumbCaches.firstElement();
				mThumbCaches.removeElementAt(0);
				FileManager .removeFile(AppConstants.FOLDER_CACHE,oldestName );
			}

			// Index layout: an int count followed by that many UTF strings, in list order, saved
			// as thumb.index in the cache folder.
			int size= mThumbCaches.size();
			DataWriter out= new DataWriter(1024*20);
			out.writeInt(size);

			for(int i=0;i< size;i++)
				out.writeUTF( mThumbCaches.elementAt(i) );

			FileManager .saveFile(out,AppConstants.FOLDER_CACHE,"thumb.index");		
		}
	}


	/**
	 * Puts '/' only between arguments and does no normalizing, so ("a/", "b") gives "a//b" and no
	 * arguments give "".
	 */
	public static String combinePaths(String... paths)
	{ 
		String path="";
		for(int i=0;i<paths.length;i++) {
			path = path + paths[i];
			if(i < paths.length -1 ) 
				path=path + "/";
		}
		return path;
	}

	/**
	 * Text made only of whitespace counts as empty.
	 */
	public static boolean isNullOrEmpty(String str)
	{return str == null || str.trim().equals("");
	}

	/**
	 * Any failure yields 0, so "0" and "abc" give the same result; call isInteger first when the
	 * difference matters.
	 */
	public static int parseInt(String str)
	{int returnValue = 0;
	try
	{returnValue = Integer.parseInt(str);
	}
	catch (Throwable wx)
	{// Do Nothing
	}

	return returnValue;
	}

	/**
	 * Returns 0 for null or unparsable text, with the same ambiguity as parseInt.
	 */
	public static float parseFloat(String str)
	{float returnValue = 0;
	try
	{returnValue = Float.parseFloat(str);
	}
	catch (Throwable wx)
	{// Do Nothing
	}

	return returnValue;
	}

	/**
	 * Boolean.parseBoolean does not throw; it returns true only for "true" in any letter case, and
	 * false for null or anything else.
	 */
	public static boolean parseBoolean(String str)
	{boolean returnValue = false;
	try
	{returnValue = Boolean.parseBoolean(str);
	}
	catch (Throwable wx)
	{// Do Nothing
	}

	return returnValue;
	}	

	//***********************
	// Get a single int value
	//***********************
	public static int getInt(Object obj, int defaultValue) {
		// Parses obj.toString(), so an Integer 5 or the text "5" gives 5, but a Double 5.0 becomes
		// "5.0", fails, and returns defaultValue.
		if ( null != obj )
			try {
				return Integer.parseInt (obj.toString ());
			}catch ( Throwable e )
			{}
		return defaultValue;
	}

	/**
	 * No fraction digits, so values are rounded half-even: 1234567.5 gives "1,234,568" and 2.5
	 * gives "2". The grouping separator follows the default locale.
	 */
	public static String formatNumber(double n){
		DecimalFormat myFormatter = new DecimalFormat("###,###,###,###");
		return myFormatter.format(n);
	}

	/**
	 * Posts the toast to the UI thread so it can be called from worker threads; the activity is
	 * fetched again when the runnable runs.
	 */
	public static void showMessageToast(final String msg) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
			}
		});	
	}

	public static void showMessageLongToast(final String msg) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_LONG).show();
			}
		});	
	}

	/**
	 * Only primitive types are converted, so a boxed Integer or a String field gets the raw string
	 * back. A malformed number throws NumberFormatException to the caller.
	 */
	public static Object toObject( Class clazz, String value ) {
		if( boolean.class == clazz ) return Boolean.parseBoolean( value );
		if( byte.class == clazz ) return Byte.parseByte( value );
		if( short.class == clazz ) return Short.parseShort( value );
		if( int.class == clazz ) return Integer.parseInt( value );
		if( long.class == clazz ) return Long.parseLong( value );
		if( float.class == clazz ) return Float.parseFloat( value );
		if( double.class == clazz ) return Double.parseDouble( value );
		return value;
	}

	/**
	 * For each field declared directly on the runtime class (not inherited ones), reads the
	 * "value" attribute of the first descendant element named after the field. A missing element,
	 * a parse error or a field that cannot be set makes the result null, and any fields already
	 * set stay changed on the object.
	 */
	public static Object populate(Object target, Element element){
		try {
			Field[] fields = target.getClass().getDeclaredFields();
			for(Field f: fields){
				f.set(target, toObject(f.getType(), ((Element)element.getElementsByTagName(f.getName()).item(0)).getAttribute("value")));
			}
		} catch (Throwable e) {
			target=null;
		}
		return target;
	}

	//************************
	// Get a single long value
	//************************
	public static long getLong (Object obj) {
		// Returns 0 for null or for text that Long.parseLong rejects.
		long value = 0;
		if ( null != obj )
			try {
				value = Long.parseLong (obj.toString ());
			}
		catch ( Throwable e )
		{}

		return value;
	}	

	public static String getString(Object obj) {
		// The equals(null) test also catches objects that report themselves equal to null, such as
		// org.json's JSONObject.NULL, so a JSON null gives "".
		return ( ( null != obj ) && ! obj.equals ( null ) ) ? obj.toString () : "";
	}

	public static int getInt(Object obj) {
		// Same as getInt(obj, 0).
		int value = 0;
		if ( null != obj )
			try {
				value = Integer.parseInt (obj.toString ());
			}
		catch ( Throwable e )
		{}

		return value;
	}

	//*************************
	// Get a property of object
	//*************************
	public static Object getPropValue (JSONObject obj, String pPath) {
		// The path is a list of keys separated by commas, with every space removed first, even
		// inside keys. For example "data, items, array:0, name" reads data, then items, element 0,
		// then name. An index segment applied to something that is not a JSONArray leaves the
		// value unchanged.
		pPath = pPath.replace(" ", "");
		String propArray[] = pPath.split ("[,]");
		Object value = null;
		try {
			value = obj;
			for ( String prop : propArray ) {
				if(prop.contains(ARRAYLABEL)){
					if(value instanceof JSONArray)
						value = ((JSONArray)value).get(getInt(prop.replace(ARRAYLABEL, "")) );
				}
				else{
					// value becomes null only if obj was null, which returns "". A missing key or
					// a wrong cast throws and ends with null instead.
					if ( null != value )
						value = ((JSONObject)value).get(prop );
					else
						return "";
				}
			}
		}
		catch ( Throwable e ) {
			value = null;
		}
		return value;
	}

	/**
	 * Starts the request at once and returns the thread so the caller can keep a handle on it.
	 */
	public static HttpDownloadThread download(NetEventListener resultListener, String url) {
		HttpDownloadThread downloader = new HttpDownloadThread(resultListener, url) ;
		downloader.startRequest();
		return downloader;
	}

	public static HttpDownloadThread download(NetEventListener resultListener, String url, String saveFolder, String saveFileName) {
		HttpDownloadThread downloader = new HttpDownloadThread(resultListener, url);
		// The save location is assigned before startRequest so it is in place when the request
		// begins.
		downloader.folderPath = saveFolder;
		downloader.filePath = saveFileName;
		downloader.startRequest();
		return downloader;
	}

	public static HttpDownloadThread downloadJSON(NetEventListener mResultListener, String url) {
		List<NameValuePair> mHeaders = new Vector<NameValuePair>();
		// Adds a single Accept: application/json header for the JSON request.
		mHeaders.add(new NameValuePair() {
			@Override
			public String getValue() {
				return "application/json";
			}

			@Override
			public String getName() {
				return "Accept";
			}
		});

		HttpDownloadThread downloader = new HttpDownloadThread(mResultListener, url, mHeaders);
		downloader.mHeaders = mHeaders;
		downloader.startRequest();
		return downloader;
	}

	public static String serializeDocument(Document doc)
			throws TransformerFactoryConfigurationError, TransformerException {
		// Identity transform with default output properties; configuration and transform errors go
		// to the caller.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		return sw.toString();
	}

	/**
	 * A null exception shows nothing.
	 */
	public static void showErrorMessage(Exception e)
	{if ( e != null ) 
		showMessageToast("An error occurred! " + e.getMessage());
	}

	/**
	 * Not full URL encoding: '/' becomes '-', then '&', apostrophe and space get percent codes, so
	 * "a/b c&d" gives "a-b%20c%26d". Other reserved characters pass through, and null comes back
	 * as null.
	 */
	public static String urlEncode(String content) {
		try {
			return content.replaceAll("[\\/]", "-").replace("&", "%26").replace("'", "%27").replace(" ", "%20");
		} catch (Throwable t){}
		return content;
	}
	
	/**
	 * Next view id to hand out; starts at 1 so 0 is never issued.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Generate a value suitable for use in setId(int)
	 *
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		// Compare-and-set loop: it reads the current value, works out the next one, and retries if
		// another thread changed the counter in between. When 0x00FFFFFF is handed out, the
		// counter is set back to 1.
		for (;;) {
			final int result = sNextGeneratedId.get();
			// Keep the value within 24 bits.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		} 
	}  
	
	/**
	 * Replaces the existing params with plain ViewGroup.LayoutParams, so margins and other
	 * parent-specific settings are lost.
	 */
	public static void setFullScreen(View v){
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Appends a millisecond timestamp as access_time, using '&' if the text already has a '?' and
	 * '?' otherwise. Each call adds another copy, even when one is already present.
	 */
	public static String buildUrlNoCache(String path) {
		try {
			String access_time=Long.toString(System.currentTimeMillis());
			if(path.indexOf('?')!=-1)
				path += String.format("&%s=%s", "access_time",access_time);
			else
				path += String.format("?%s=%s", "access_time",access_time);
			return path;
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return path;
	}
		
	/**
	 * Size of the default display in its current orientation.
	 */
	public static Point getScreenSize(){
		Display display = ((WindowManager) MainActivity.getInstance().getSystemService(MainActivity.getInstance().WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		 display.getSize(size);
		 return size;
	}
	
	/**
	 * Looks the framework dimension up by name and returns 0 when the platform has none.
	 */
	public static int getStatusBarHeight(){
		Resources myResource = MainActivity.getInstance().getWindow().getContext().getResources();
		int resourceId = myResource.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		    return myResource.getDimensionPixelSize(resourceId);
		return 0;
	}
	
	/**
	 * Returns 0 when the platform defines no navigation_bar_height dimension.
	 */
	public static int getNavigationBarHeight(){
		Resources myResource = MainActivity.getInstance().getWindow().getContext().getResources();
		int resourceId = myResource.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
		    return myResource.getDimensionPixelSize(resourceId);
		return 0;
	}
	
	/**
	 * 0 gives an empty string. Thousands and millions are truncated, so 1999 gives "1k+" and
	 * 2500000 gives "2m+"; negative values are printed as plain numbers.
	 */
	public static String getDisplayNum(int num){
		return num==0 ? "" :(num<1000 ? Integer.toString(num) : (num<1000000 ? (num/1000) +"k+" : (num/1000000) +"m+"));
	}
	
	/**
	 * Re-reads text whose UTF-8 bytes were decoded as ISO-8859-1, so the two characters "Ã©"
	 * become "é". Characters outside Latin-1 turn into '?' during getBytes.
	 */
	public static String convertToUtf8(String content){
		try {
		    byte ptext[] = content.getBytes("ISO-8859-1"); 
		    return new String(ptext, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return content;
	}
	
	public static String getDisplayDate(String content){
		// 'Z' is a literal here, so parsing uses the default time zone. The added offset is the
		// raw one, which leaves out daylight saving. If parsing fails, the input is returned
		// unchanged.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");  
		SimpleDateFormat outDf = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");  
		try {
			Date date= df.parse(content);
			content = outDf.format(new Date(date.getTime() + TimeZone.getDefault().getRawOffset()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Returns the shorter display side whatever the orientation, so 1920x1080 and 1080x1920 both
	 * give 1080.
	 */
	public static int getScreenWidth(){
		Display display = ((WindowManager) MainActivity.getInstance().getSystemService(MainActivity.getInstance().WINDOW_SERVICE)).getDefaultDisplay();
		int width=display.getWidth(), height = display.getHeight();
		if(width > height)
			width=height;
		return width;
	}

	/**
	 * Returns the longer display side, the counterpart of getScreenWidth.
	 */
	public static int getScreenHeight(){
		Display display = ((WindowManager) MainActivity.getInstance().getSystemService(MainActivity.getInstance().WINDOW_SERVICE)).getDefaultDisplay();
		int width=display.getWidth(), height = display.getHeight();
		if(width > height)
			height = width;
		return height;
	}
	
	public static int getPlayerHeightPortrait(){
		// 16:9 height for the short side with integer division: 1080 * 360 / 640 = 607.
		return getScreenWidth() * 360 / 640;
	}
	
	public static int getActionBarHeight(){
		TypedValue tv = new TypedValue();
		// Resolves the theme's action bar size to pixels, or returns 0 if the theme lacks the
		// attribute.
		if (MainActivity.getInstance().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		    return TypedValue.complexToDimensionPixelSize(tv.data,MainActivity.getInstance().getResources().getDisplayMetrics());
		return 0;
	}

	/**
	 * Drops the hour field when it is zero: 59 gives "00:59" and 3725 gives "1:02:05".
	 */
	public static String secondToString(int pTime) {
		int hour =	pTime / 3600;
		int	minute = (pTime % 3600) / 60;
		int second = pTime % 60;
		return hour == 0 ? String.format("%02d:%02d", minute, second) : String.format("%d:%02d:%02d", hour, minute, second);  
	}

	public static String getDisplayViews(double vNum){
		// Anything up to 1 takes the singular, so 0 gives "0 view".
		return formatNumber(vNum) + (vNum>1 ? " views" : " view");
	}

	public static String getDisplayLikes(double vNum){
		return formatNumber(vNum) + (vNum>1 ? " likes" : " like");
	}

	/**
	 * Opens a mail chooser addressed to the support address from AppConfig2. Any failure is only
	 * logged.
	 */
	public static void sendFeedback() {
		try {
			/* Create the Intent */
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			/* Fill it with Data */
			emailIntent.setType("message/rfc822");
			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Android] Feedback for iShare v1.0.1");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "\n write feedback here");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig2.getVersionInfo().SupportEmail});
			MainActivity.getInstance().startActivity(Intent.createChooser(emailIntent, "iShare"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Like populate(Object, Element) but reads each child element's text content instead of a
	 * "value" attribute; any failure returns null.
	 */
	public static Object populateHouseAds(Object target, Element element){
		try {
			Field[] fields = target.getClass().getDeclaredFields();
			for(Field f: fields){
				Element sub=(Element)element.getElementsByTagName(f.getName()).item(0);
				f.set(target, toObject(f.getType(), sub.getTextContent()));
			}
		} catch (Throwable e) {
			target=null;
		}
		return target;
	}

	/**
	 * True only when the top activity of the most recent task is MainActivity; any exception,
	 * including an empty task list, gives false.
	 */
	public static boolean isValidContext(){
		boolean isValid = false;
		try {
			ActivityManager activityManager = (ActivityManager) MainActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			// get the info from the currently running task
			List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1); 
			isValid = taskInfo.get(0).topActivity.getClassName().equals(MainActivity.class.getName());
		} catch (Throwable t){
			t.printStackTrace();
		}
		return isValid;
	}

	public static int convertToSeconds(String pTime){
		int result=0;
		try {
			// Turns ISO 8601 style durations into seconds by blanking the letters P, T, H, M and S
			// and counting parts: "PT1H2M3S" gives 3723 and "PT4M13S" gives 253. Any other number
			// of parts gives 0.
			String[] out= pTime.replaceAll("[PTHMS]"," ").trim().split("[ ]");
			if(out.length==1)
				result=parseInt(out[0]);
			else if(out.length==2)
				result=parseInt(out[0])*60 + parseInt(out[1]);
			else if (out.length==3)
				result=parseInt(out[0])*3600 + parseInt(out[1])*60 + parseInt(out[2]);
		}catch (Throwable t){
			t.printStackTrace();
		}
		return result;
	}

	public static void setSwipeStyle(SwipeRefreshLayout mSwipeLayout) {
		// Passes four framework color resource ids that the refresh spinner cycles through.
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	/**
	 * Takes the field list from the class that is passed in rather than from target's runtime
	 * class, and reads text content. Failure logs and returns null, leaving any fields already
	 * set.
	 */
	public static Object populate(Class<?> clazz, Object target, Element element){
		try {
			Field[] fields = clazz.getDeclaredFields();
			for(Field f: fields){
				Element sub=(Element)element.getElementsByTagName(f.getName()).item(0);
				f.set(target, toObject(f.getType(), sub.getTextContent()));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			target=null;
		}
		return target;
	}

	public static void inviteFriends()
	{
		try {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// Both texts come from AppConfig2's signal object; every occurrence of the word
			// "newline" in the content, even inside other words, becomes a line break.
			String subject=AppConfig2.getSignal().inviteSubject;
			String content =AppConfig2.getSignal().inviteContent;content=content.replace("newline", "\n");
			
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
			
			MainActivity.getInstance().startActivity(Intent.createChooser(sendIntent, "iShare"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void saveToSharedPref(String key, int value) {
		// Uses the private preferences file AppConstants.APPPREF. commit writes synchronously, and
		// its success result is ignored.
		SharedPreferences settings = MainActivity.getInstance().getSharedPreferences(AppConstants.APPPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getFromSharedPref(String key, int defaultValue) {
		// Returns defaultValue for an absent key; a key stored as another type makes getInt throw
		// ClassCastException.
		SharedPreferences settings = MainActivity.getInstance().getSharedPreferences(AppConstants.APPPREF, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	public static void saveToSharedPref(String key, boolean value) {
		SharedPreferences settings = MainActivity.getInstance().getSharedPreferences(AppConstants.APPPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Reads from the same preferences file as the savers, with defaultValue for an absent key.
	 */
	public static boolean getFromSharedPref(String key, boolean defaultValue) {
		SharedPreferences settings = MainActivity.getInstance().getSharedPreferences(AppConstants.APPPREF, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
	
	public static String getFolderPath(String fullPath) {
		try {
			// Scans back to the last '/' and returns what comes before it, without the slash:
			// "/a/b/c.txt" gives "/a/b", and "/file" or text with no slash gives "".
			int index = fullPath.length() - 1;
			while (index >= 0)
				if (fullPath.charAt(index--) == '/')
					return fullPath.substring(0, index + 1);
		} catch (Throwable t) {t.printStackTrace();}
		return "";
	}
	
	public static String getFolderName(String path){
		try {
			int i=path.length()-1;
			while (i>=0) {
				// Returns the text after the last '/' whose preceding character is not also '/':
				// "/a/b" gives "b", and a trailing slash gives "".
				if(path.charAt(i)=='/'&&(i==0 || (i!=0 &&path.charAt(i-1)!='/')))
					return path.substring(i+1);
				i--;
			}
		}catch (Throwable t) {t.printStackTrace();}
		return "";
	}
	
	public static String getCurrentSsid() {
		String ssid = null;
		ConnectivityManager connManager = (ConnectivityManager) MainActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns null unless Wi-Fi is connected and reports a non-blank SSID; the SSID is
		// returned as WifiInfo gives it, including any surrounding quotes.
		if (networkInfo.isConnected()) {
			final WifiManager wifiManager = (WifiManager) MainActivity.getInstance().getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null && !CommonUtils.isNullOrEmpty(connectionInfo.getSSID())) {
				ssid = connectionInfo.getSSID();
			}
		}
		return ssid;
	}

	public static String getIP()
	{String ip = "";
	try
	{WifiManager wifiManager = (WifiManager) MainActivity.getInstance().getSystemService(MainActivity.getInstance().WIFI_SERVICE);
	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
	}
	catch (Throwable e)
	{e.printStackTrace();
	}
	return ip;
	}

	public static String getPath(final String pathRaw){
		String path="";
		try {
			// Returns the text between the configured start mark and the first end mark after it,
			// trying getPathMarkEnd before getPathMarkEnd1. Because ePos must be above 0, empty
			// content between the marks gives "".
			int bPos=pathRaw.indexOf(AppConfig2.getSignal().getPathMarkStart);
			if(bPos>=0){
				String fTemp=pathRaw.substring(bPos + AppConfig2.getSignal().getPathMarkStart.length());
				int ePos=fTemp.indexOf(AppConfig2.getSignal().getPathMarkEnd);
				if(ePos>0){//check path ending
					path=fTemp.substring(0,ePos);
				}
				else{
					ePos=fTemp.indexOf(AppConfig2.getSignal().getPathMarkEnd1);
					if(ePos>0)
						path=fTemp.substring(0,ePos);
				}
			}
		} catch (Throwable t) {t.printStackTrace();}
		return path;
	}

	public static String getMainPath(final String pathRaw){
		String path="";
		try {
			// Like getPath but accepts only getPathMarkEnd1 as the closing mark.
			int bPos=pathRaw.indexOf(AppConfig2.getSignal().getPathMarkStart);
			if(bPos>=0){
				String fTemp=pathRaw.substring(bPos + AppConfig2.getSignal().getPathMarkStart.length());
				int ePos=fTemp.indexOf(AppConfig2.getSignal().getPathMarkEnd1);
				if(ePos>0)//check path ending
					path=fTemp.substring(0,ePos);
			}
		} catch (Throwable t) {t.printStackTrace();}
		return path;
	}

	public static AppConstants.FileType getFileType(String value){
		AppConstants.FileType out=AppConstants.FileType.Photo;
		try {
			// The value is a FileType ordinal; blank text, non-numeric text or an out-of-range
			// ordinal all fall back to Photo.
			out= (CommonUtils.isNullOrEmpty(value) ? AppConstants.FileType.Photo : AppConstants.FileType.values()[Integer.parseInt(value)]);
		} catch (Throwable t) {t.printStackTrace();}
		return out;
	}

	public static Bitmap getBitmapThumb(int id, AppConstants.FileType type) {
		// Photo reads an image MINI_KIND thumbnail and every other type reads a video one;
		// extractThumbnail then center-crops to a THUMBSIZE square.
		return type == AppConstants.FileType.Photo ? 
				ThumbnailUtils.extractThumbnail(MediaStore.Images.Thumbnails.getThumbnail(MainActivity.getInstance().getApplicationContext().getContentResolver(), getInt(id),
						MediaStore.Images.Thumbnails.MINI_KIND, null), AppConstants.THUMBSIZE, AppConstants.THUMBSIZE) :
							ThumbnailUtils.extractThumbnail(MediaStore.Video.Thumbnails.getThumbnail(MainActivity.getInstance().getApplicationContext().getContentResolver(), getInt(id),
									MediaStore.Images.Thumbnails.MINI_KIND, null), AppConstants.THUMBSIZE, AppConstants.THUMBSIZE);
	}
	public static Bitmap getBitmap(int id){
		Bitmap bitmap = null;
		// Builds the content URI from the MediaStore image id; IO failures return null, and other
		// exceptions go to the caller.
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id) );
		try {
			bitmap = MediaStore.Images.Media.getBitmap(MainActivity.getInstance().getApplicationContext().getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static long getMaxMemory(){
		try {
			// A quarter of the maximum heap, so a 256 MB limit gives 64 MB; if the call throws,
			// 1,000,000 is returned.
			return Runtime.getRuntime().maxMemory() / 4;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 1000000;
	}
	
	public static String getFileName(String pathRaw) {
		String fileName;
		try {
			// Trailing empty segments are dropped by split, so "/a/b/" gives "b". For "/" the
			// array is empty, indexing throws, and the unname string resource is returned.
			String[] fe=pathRaw.split("[/]");
			fileName=fe[fe.length-1];
		} catch (Throwable t) {
			t.printStackTrace();
			fileName=MainActivity.getInstance().getString(R.string.unname);
		}
		return fileName;
	}
	public static void openFolder(DownloadItem item){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String mimeType = item.fileType==AppConstants.FileType.Photo ? "image/*" :
			(item.fileType==AppConstants.FileType.Music ? "audio/*" : "video/*");
				intent.setDataAndType(Uri.fromFile(new File(item.localUri)), mimeType);
				MainActivity.getInstance().startActivity(intent);
	}

	public static String generateNewFileName(String path, String fileName){
		String result="";
		String fileNameRoot=getFileNameRoot(fileName);
		String fileExtension=getExtension(fileName);
		result=fileNameRoot + (isNullOrEmpty(fileExtension) ? "" : "." + fileExtension);
		boolean isFileExist=new File(path, result).exists();
		int suffix=0;
		// Bumps the number after the last '-' until no file exists: "a-b.mp3" is tried as
		// "a-b-1.mp3" (since "b" is not a number), then "a-b-2.mp3". A root with no dash gets
		// "-1".
		while(isFileExist){
			int lastIndex= fileNameRoot.lastIndexOf("-");
			if(lastIndex==-1)
				fileNameRoot+="-1";
			else{
				try {
					suffix=Integer.parseInt(fileNameRoot.substring(lastIndex+1));
					suffix++;
					fileNameRoot=fileNameRoot.substring(0,lastIndex+1) + suffix;

				} catch (Throwable t) {
					fileNameRoot+="-1";
				}
			}
			result=fileNameRoot + (isNullOrEmpty(fileExtension) ? "" : "." + fileExtension);
			isFileExist=new File(path, result).exists();
		}
		// Returns the full path, adding '/' only if path does not already end with one.
		result =  path + (path.endsWith("/") ? result : "/" + result);
		return result;
	}

	public static String generateNewMp3FileName(String path, String fileName){
		String result="";
		String pathRoot=getFileNameRoot(fileName);
		// Swaps the extension for .mp3 before searching for a free name, so "clip.mp4" becomes
		// "clip.mp3" or a numbered variant.
		result =  pathRoot + ".mp3";
		result=generateNewFileName(path, result);
		return result;
	}

	public static String getExtension(String path){
		String ext="";
		int iLastIndex=path.lastIndexOf(".");
		// A dot at index 0 does not count, so ".bashrc" has no extension and "a.tar.gz" gives
		// "gz".
		if(iLastIndex>0)
			ext=path.substring(iLastIndex+1);
		return ext;
	}

	public static String getFileNameRoot(String fileName) {
		int lastIndex = fileName.lastIndexOf(".");
		// Strips only the last extension: "a.tar.gz" gives "a.tar", and ".bashrc" stays as it is.
		return lastIndex>0 ? fileName.substring(0, lastIndex) : fileName;
	}

	public static long getStartRange(String rangeTxt){
		int pos= rangeTxt.indexOf("-");
		long start=0;	
		try {
			// Skips a fixed 13-character prefix and reads up to the first '-', so "Range:
			// bytes=100-200" gives 100. A '-' inside the prefix makes substring throw and the
			// result 0.
			start=Long.parseLong(rangeTxt.substring(13,pos));
		} catch (Throwable t) {t.printStackTrace();}
		return start;
	}

	public static long getEndRange(String rangeTxt){
		int pos= rangeTxt.indexOf("-");
		long end=0;	
		try {
			// Reads everything after the first '-', so "Range: bytes=100-200" gives 200, and an
			// open-ended "100-" fails to parse and gives 0.
			end=Long.parseLong(rangeTxt.substring(pos+1));
		} catch (Throwable t) {t.printStackTrace();}
		return end;
	}
	
	public static String getDeviceID(){
		String result="";
		try {
			// Falls back to the Wi-Fi IP text only when the settings lookup throws.
			result=Settings.Secure.getString(MainActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID); 
		} catch (Throwable t) {
			t.printStackTrace();
			result=getIP();
		}
		return result;
	}
	
	public static boolean isExists(Vector<ClientInfo> vClients, String hostAddress){
		boolean result=false;
		// Compares addresses ignoring case and stops at the first match.
		for(ClientInfo iClient: vClients)
			if(iClient.ip.equalsIgnoreCase(hostAddress)){
				result=true;
				break;
			}
		return result;
	}
	
	public static boolean isConnected(Vector<ClientInfo> vClients, String hostAddress){
		boolean result=false;
		// Requires an address match and isConnected on the same entry.
		for(ClientInfo iClient: vClients)
			if(iClient.ip.equalsIgnoreCase(hostAddress) && iClient.isConnected){
				result=true;
				break;
			}

		return result;
	}
	
	public static String encodePath(String path){
		try {
			// Encodes each segment on its own so the slashes survive. The one-argument URLEncoder
			// uses the platform default charset and turns spaces into '+', so "/my dir/a&b" gives
			// "/my+dir/a%26b". A trailing slash is dropped by split.
			String[] dirPoints=path.split("[/]");
			String dirPath="";
			for(int i=0;i<dirPoints.length;i++)
				if(i<dirPoints.length-1)
					dirPath += URLEncoder.encode(dirPoints[i]) + "/";
				else
					dirPath += URLEncoder.encode(dirPoints[i]);
			path=dirPath;
		} catch (Throwable t) {t.printStackTrace();}
		return path;
	}
	
	public static String decodePath(String path){
		try {
			// Reverses encodePath, with '+' turning into a space; a malformed escape throws, is
			// logged, and returns the input unchanged.
			String[] dirPoints=path.split("[/]");
			String dirPath="";
			for(int i=0;i<dirPoints.length;i++)
				if(i<dirPoints.length-1)
					dirPath += URLDecoder.decode(dirPoints[i]) + "/";
				else
					dirPath += URLDecoder.decode(dirPoints[i]);
			path=dirPath;
		} catch (Throwable t) {t.printStackTrace();}
		return path;
	}
	
	public static String buildUrlClientId(String path) {
		try {
			String dID=String.format("%s=", "device_id");
			// Skips adding the parameter if "device_id=" appears anywhere in the text, even as
			// part of a longer name.
			if(path.indexOf(dID)==-1)
				if(path.indexOf('?')!=-1)
					path += "&" + dID + getDeviceID();
				else
					path += "?" + dID + getDeviceID();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String buildParamValues(String path, DownloadItem item) {
		try {
			// Adds file_type (the enum ordinal) and file_length, each only if absent, so "/f"
			// becomes "/f?file_type=2&file_length=1024" before device_id is handled. If this block
			// throws, for example on a null item, the path is returned without device_id.
			String kType=String.format("%s=", "file_type");
			if(path.indexOf(kType)==-1)
				if(path.indexOf('?')!=-1)
					path += "&" + kType + item.fileType.ordinal();
				else
					path += "?" + kType + item.fileType.ordinal();
			String kLength=String.format("%s=", "file_length");
			if(path.indexOf(kLength)==-1) {
				if(path.indexOf('?')!=-1)
					path += "&" + kLength + item.fileSize;
				else
					path += "?" + kLength + item.fileSize;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return path;
		}
		
		try {
			String dID=String.format("%s=", "device_id");
			if(path.indexOf(dID)==-1)
				if(path.indexOf('?')!=-1)
					path += "&" + dID + getDeviceID();
				else
					path += "?" + dID + getDeviceID();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return path;
	}
	
	public static String getParamValue(String pUrl, String pAttr)
	{String retVal = "";
  try
  {// Get attributes
   // Splits the query after the first '?' on '&' and matches names ignoring case, so ("x?a=1&B=2",
   // "b") gives "2". A part without '=' throws and ends the search with "", and values are not
   // URL-decoded.
   int iAttrIndex = pUrl.indexOf( '?' );

   if ( iAttrIndex != -1 )
   {String []  attrArray = pUrl.substring(iAttrIndex + 1).split("&");
    for(String iAtt : attrArray)
    { int    iAttNamePos = iAtt.indexOf("=");
          
      if(iAtt.substring(0, iAttNamePos).equalsIgnoreCase(pAttr))
      {retVal = iAtt.substring(iAttNamePos + 1);
       break;
      }
    }
     
   }
  }
  catch ( Throwable e )
  {e.printStackTrace();
  }
  return retVal;
	}
	
	public static int getWidth(String resolution){
		int width=0;
		try {
			// Splits on lowercase 'x' only, so "1280x720" gives 1280 and "1280X720" gives 0.
			String[] rs=resolution.split("[x]");
			width= Integer.parseInt(rs[0]);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return width;
	}
	
	public static int getHeight(String resolution){
		int height=0;
		try {
			// Returns the part after 'x', 720 for "1280x720"; if that part is missing, the result
			// is 0.
			String[] rs=resolution.split("[x]");
			height= Integer.parseInt(rs[1]);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return height;
	}
	
	/**
	 * Fills the video_info_view layout: the duration is converted from milliseconds to seconds for
	 * display, the size is shown in readable form plus an exact byte count, and the note is shown
	 * only for videos that cannot be streamed. The Ok button only dismisses the dialog.
	 */
	@SuppressLint("NewApi")
	public static void showVideoInfo(Activity activity, VideoInfo video, ThumbnailLoader mThumbLoader) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.video_info_view, null);
		alert.setView(view);
		ImageView iv = (ImageView) view.findViewById(R.id.image_view_thumb);
		mThumbLoader.DisplayImage(Integer.toString(video.resourceId), iv, false, R.drawable.c_cloud);
		((TextView)view.findViewById(R.id.text_view_title)).setText(video.name);
		((TextView)view.findViewById(R.id.text_view_time)).setText(CommonUtils.secondToString(video.duration/1000));
		((TextView)view.findViewById(R.id.text_view_size)).setText(SizeFormatter.formatFileSize(video.fileSize) + String.format("(%s bytes)", CommonUtils.formatNumber(video.fileSize)));
		((TextView)view.findViewById(R.id.text_view_width)).setText(Integer.toString(video.videoWidth));
		((TextView)view.findViewById(R.id.text_view_height)).setText(Integer.toString(video.videoHeight));
		((TextView)view.findViewById(R.id.text_view_bitrate)).setText(video.getDisplayBitrate());
		view.findViewById(R.id.layout_note).setVisibility(video.isStreamable() ? View.GONE : View.VISIBLE);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {}
		});
		alert.create().show();
	}
	
	@SuppressLint("NewApi")
	public static int getBitRate(String videoPath)
	{
		int result=0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			String bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			// The metadata bitrate is in bits per second, divided by 1024; missing metadata makes
			// parseInt(null) throw, giving 0. The finally block releases the retriever on every
			// path.
			result=Integer.parseInt(bitRate)/1024;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {retriever.release();} catch (Throwable t) {t.printStackTrace();}
		}
		return result;
	}
	
	/**
	 * Scales so the short side equals shortSide rounded down to even, with width always first:
	 * 1920x1080 at 720 gives "1280x720", and 1080x1920 gives "720x1280". Squares take the second
	 * branch, and a zero side divides by zero.
	 */
	public static String getScaleResolution(int width, int height, int shortSide) {
		String newResolution = "";
		if(height < width)
		{
			int newWidth = width * shortSide / height / 2 * 2;
			int newHeight = shortSide / 2 * 2;
			newResolution = newWidth + "x" + newHeight;
		}
		else
		{
			int newWidth = height * shortSide / width;
			int newHeight = shortSide / 2 * 2;
			newWidth = newWidth / 2 * 2;
			newResolution = newHeight + "x" + newWidth;
		}

		return newResolution;
	}
	
	public static void playMusic(Activity activity, SongInfo songInfo, ArrayList<SongInfo> songs, ClientInfo clientInfo, boolean receivedInfo){
		// The passed activity is only the Intent's context; the launch goes through MainActivity,
		// and the Bundle keys must match what AudioPlayerActivity reads.
		Intent intent = new Intent(activity , AudioPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("audio_list_info", songs );
		bundle.putSerializable("song_info", songInfo );
		if(clientInfo!=null)
			bundle.putSerializable("client_info", clientInfo );
		bundle.putBoolean("downloadable_info", receivedInfo );
		intent.putExtras(bundle);

		MainActivity.getInstance().startActivity(intent);
	}
	
	public static void addVideoGallery(String videoFilePath){
		try {
			File file = new File(videoFilePath);
			// Asks the media scanner to index the file so it shows up in MediaStore queries;
			// failures are only logged.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			MainActivity.getInstance().sendBroadcast(mediaScanIntent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static boolean isVisibleResizeAction(int width){
		try {
			// True when any configured resolution option is narrower than width; an empty list or
			// any exception gives false.
			List<ResolutionOption> vResolutions=AppConfig2.getSignal().resolutionList;
			for(ResolutionOption option: vResolutions)
				if(option.width<width)
					return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

}

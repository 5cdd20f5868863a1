/*
 * Static helpers for an Android device-viewer app. They cover IP and string checks, network and
 * screen queries, timestamped file names, and startup setup. Startup loads program.properties,
 * creates the media folders, copies the bundled SQLite database and native library, and reads
 * device lists to and from JSON. Devices are read from DevicesManager or DBhelper and logged in on
 * background threads. ApplicationAttr holds the shared paths, so initProgramName or initDBPath
 * must set the database directory before checkDatabase or copyDatabase build file paths from it.
 * The static mAlertDialog and isTablet fields are process-wide state shared by every caller.
 */
package com.dallatia.rxcam.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dallatia.rxcam.CpuFeatureDetect;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.PushServiceCallBack;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.example.gooanliansdk.SydeFenClient;
import com.quasalin.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtil {
	
	/**
	 * Appended straight onto ApplicationAttr.getEyehomedbdir() with no separator, so the
	 * configured dbpath must end with a path separator for the file to land inside that directory.
	 */
	private static final String dbName = "equipment.db";
	
	/**
	 * Holds at most one alarm dialog: showAlarmDialog replaces it and hidemAlertDialog dismisses
	 * and clears it.
	 */
	public static AlertDialog mAlertDialog = null;
	
	public static PushServiceCallBack mPushServiceCallBack = null;
	
	/**
	 * Stays false until initTable runs, then reflects the screen size class of the context passed
	 * to it.
	 */
	public static boolean isTablet = false;
	
	public final static boolean IPisCorrect(String ip) {   
	
        String regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";  
        Pattern p = Pattern.compile(regex);  
        Matcher m = p.matcher(ip);  
        boolean  b = m.matches();
        return     b;  
    }
	
	public final static boolean checkNetWorkStatus(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; with none active the result is false. isAvailable is
        // used, so an available but not yet connected network still counts.
        NetworkInfo netinfo = connManager.getActiveNetworkInfo();
        if (netinfo != null) {
            return netinfo.isAvailable();
        }

        return false;

    }

    /**
     * Walks every network the manager reports and returns true at the first one in CONNECTED
     * state; a missing ConnectivityManager or no connected entry gives false.
     */
    public final static boolean checkAllNetWorkConnected(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < networkInfos.length; i++) {
                NetworkInfo.State state = networkInfos[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return true;
                }
            }
        }
        return false;
    }

	public final static String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		// Yields "language-COUNTRY", for example "zh-CN"; a locale with no country gives a
		// trailing hyphen such as "en-".
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}
	
	public static boolean isLunarSetting() {
		String language = AppUtil.getLocaleLanguage();

		// Only the exact strings zh-CN and zh-TW count, so a locale like zh-HK returns false.
		return (language != null && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW")));
	}
    
    /**
     * Builds the name from the current local time as year_MM_dd_HH_mm_ss, then appends the trimmed
     * ext and a suffix chosen by mtype. Month 3 and second 9 become "03" and "09". The mtype match
     * is case-sensitive, and any other mtype returns an empty string.
     */
    public static String getMediaFileName(String mtype, String ext) {
		Calendar cal = Calendar.getInstance();
	
	    String year = String.valueOf(cal.get(Calendar.YEAR));
	    // Calendar.MONTH is zero-based, hence the +1 so the first month prints as "01".
	    int imonth = cal.get(Calendar.MONTH)+1;
	    int iday = cal.get(Calendar.DAY_OF_MONTH);
	    int ihour = cal.get(Calendar.HOUR_OF_DAY);
	    int iminute = cal.get(Calendar.MINUTE);
	    int isecond = cal.get(Calendar.SECOND);
	    
	    String month="",day="",hour="",minute="",second="";
	    if(imonth < 10)
	    	month = "0" + imonth;
	    else
	    	month = String.valueOf(imonth);
	    if(iday < 10)
	    	day = "0" + iday;
	    else
	    	day = String.valueOf(iday);
	    if(ihour < 10)
	    	hour = "0" + ihour;
	    else
	    	hour = String.valueOf(ihour);
	    if(iminute < 10)
	    	minute = "0" + iminute;
	    else
	    	minute = String.valueOf(iminute);
	    
	    if(isecond < 10)
	    	second = "0" + isecond;
	    else
	    	second = String.valueOf(isecond);
	
	    String medianame = year + "_" + month + "_" + day + "_" + hour + "_" + minute + "_" + second;
	    String mFile = "";
	    
	    // For example mtype "IMAGE" with ext " ch1 " gives "<stamp>ch1.png"; exportData passes
	    // "TXT" and an empty ext to get "<stamp>.txt".
	    if(mtype.equals("VIDEO"))
	    	mFile = medianame + ext.trim() + ".264";
	    else if(mtype.equals("IMAGE"))
	    	mFile = medianame + ext.trim() + ".png";
	    else if(mtype.equals("TXT"))
	    	mFile = medianame + ext.trim() + ".txt";
    
	    return mFile;
    }
    
    /**
     * days is a bitmask in which bit i stands for day i+1, and only bits 0 to 30 are tested, so
     * day must be 1 to 31. With days = 5 (bits 0 and 2) day 1 and day 3 are true and day 2 is
     * false. The value -1, with all bits set, is treated as no days at all and always gives false.
     */
    public static boolean hasDay(int days, int day)
	{
		boolean bhas = false;
		if(days != -1)
		{
			for(int i=0; i<31; i++)
			{
				if((days >> i&1) != 0 && (i+1) == day)
				{
					bhas = true;
					break;
				}
			}
		}
	
		return bhas;
	}
    
    /**
     * If program.properties cannot be opened, the error is only logged and the empty Properties
     * returns null for dbpath, so the database directory is set to null.
     */
    public static void initDBPath(Context context) {
    	Properties pro = new Properties();
		try {
			pro.load(context.getAssets().open("program.properties"));
		} catch ( FileNotFoundException e1 )
		{
			e1.printStackTrace();
		} catch ( IOException e1 )
		{
			e1.printStackTrace();
		}
		
		String dbPath = pro.getProperty("dbpath");
		ApplicationAttr.setEyehomedbdir(dbPath);
		pro.clear();
    }
    
    public static String sqliteEscape(String keyWord) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil
        // becomes O''Neil. A null keyWord throws NullPointerException.
        return keyWord.replace("'", "''");
    }
    
    /**
     * True only for a non-empty run of ASCII letters and digits; the + makes "" false, and null is
     * rejected before matching.
     */
    public static boolean checkStrIsNumChar(String str) {
		if(str == null)
			return false;
		
		String numRegex = "[0-9a-zA-Z]+";  
		  
		return str.matches(numRegex);  
    }
    
    /**
     * Accepts any length of ASCII digits with no sign, so a true result does not mean the text
     * fits in an int.
     */
    public static boolean checkStrIsNum(String str) {
		if(str == null)
			return false;
		
		String numRegex = "[0-9]+";  
		  
		return str.matches(numRegex);  
    }
    
    /**
     * Sorts ascending in place. Pass i bubbles the smallest remaining value from the end down to
     * index i: [3,1,2] becomes [1,3,2] after pass 0 and [1,2,3] after pass 1.
     */
    public static void BubbleSort(int[] nums){  
        for(int i=0;i<nums.length;i++){  
            for(int j=nums.length-1;j>i;j--){           
               if(nums[j-1] > nums[j]){    
                     int temp = nums[j-1];    
                     nums[j-1] = nums[j];    
                     nums[j] = temp;    
               }     
            }     
        }     
    }
    
    /**
     * Returns -1 for null, empty or a failing substring, 2 for an "ai" prefix, 0 for "sn" and 4
     * for "CHA". Every other input, including a bare "CH" or any unknown prefix, returns 3. The
     * match is case-sensitive. A one-character id such as "a" makes substring(0, 2) throw, which
     * the catch turns into -1.
     */
    public static int checkDDNSIDType(String ddnsid){
    	if(ddnsid == null || ddnsid.equals(""))
    		return -1;
    	
    	int t = 3;
    	try {
    		String type = ddnsid.substring(0, 2);
    		
    		if(type.equals("ai"))
    			t = 2;
    		else if(type.equals("sn"))
    			t = 0;
    		else {
            	if(type.equals("CH")){
        			if(ddnsid.length()>2 ) {
        				if(ddnsid.substring(0, 3).equals("CHA"))
        					t = 4;
        				else
        					t = 3;
        			}
            	}
            }
		} catch (Exception e) {
			t=-1;
		}
		
		return t;
    }
    
    public static void saveDevicePushServiceStatus(Context context, int usedpush, int id) {
		DBhelper helper = DBhelper.getInstance(context);
		// usedpush and id are ints, so concatenating them cannot break the quoting; the row
		// matched is the dvr_usr entry with that id.
		String updateDVRStr = "update dvr_usr set usedpush='"+usedpush+"' " +
				" where id='"+id+"'";
		helper.getSqlDB().execSQL(updateDVRStr);
	}
    
    public static void saveDeviceMac(Context context, String mac, int id) {
		DBhelper helper = DBhelper.getInstance(context);
		// String.valueOf turns a null mac into the text "null" before escaping, so a null argument
		// stores that literal.
		String updateDVRStr = "update dvr_usr set mac='" + sqliteEscape(String.valueOf(mac)) + "' "
				+ " where id='" + id + "'";
		helper.getSqlDB().execSQL(updateDVRStr);
	}
    
    /**
     * Any earlier alarm dialog is dismissed first, so only the newest alarm is on screen and held
     * in mAlertDialog. Confirm opens LiveActivity with the device name, channel and alarm index
     * plus push=true; Cancel only closes the dialog.
     */
    public static void showAlarmDialog(final Context context, final String deviceName, 
    		final int channel, final String msg, final int index, String alarmType) {
        hidemAlertDialog();
        mAlertDialog = new AlertDialog.Builder(context)
                .setTitle(alarmType)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    	Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("push", true);
						bundle.putString("devicename", deviceName);
						bundle.putInt("channel", channel);
						bundle.putInt("alarmindex", index);
						intent.putExtras(bundle);
						intent.setClass(context, LiveActivity.class);
						// SINGLE_TOP makes an existing LiveActivity at the top of the task receive
						// the intent through onNewIntent instead of a second instance being
						// created.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
    
    /**
     * Can be called when nothing is showing; the reference is cleared either way, so a later show
     * starts fresh.
     */
    public static void hidemAlertDialog() {
        if ((mAlertDialog != null) && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }
    
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched; the app counts as backgrounded when that task's
        // top activity belongs to another package, and an empty task list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    
    public static void init(Context context) {
    	// The DataUpdater is attached before init, so it is already in place when SCDevice.init
    	// runs.
    	SCDevice scDevice = SCDevice.getInstance();
    	scDevice.setDataUpdater(DataUpdater.getInstance());
    	scDevice.init();
    	SydeFenClient.initSydeFen(context);
    }
    
    /**
     * The database directory is resolved first so DBhelper can open the file. Devices already
     * cached in DevicesManager take priority and the database is read only when the cache is
     * empty. If the database also returns null, nothing is logged in.
     */
    public static void loadAllDevicesFromDB(Context context) {
		
    	 if (ApplicationAttr.getEyehomedbdir() == null
                 || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {

             AppUtil.initDBPath(context);
         }
		final DBhelper dbhelper = DBhelper.getInstance(context);
		 final DevicesManager devManager = DevicesManager.getInstance(context);
		
		 EyeHomeDevice[] eyeHomeDevices = devManager.getAllDevices();
		
		 if (eyeHomeDevices == null || eyeHomeDevices.length == 0) {
			eyeHomeDevices = dbhelper.getAllDevices();
			if (eyeHomeDevices == null) {
				return;
			}
		}
		
		final EyeHomeDevice[] devices = eyeHomeDevices;
		// Runs even when the array came from the manager itself, so the manager always ends up
		// holding this set of devices.
		devManager.insertDevices(eyeHomeDevices);
		
		final int size = eyeHomeDevices.length;
		// The outer thread lets the caller return at once. It starts one login thread per device
		// and sleeps one second after each, so device i begins logging in about i seconds after
		// the first.
		new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
	                final int index = i;
	                new Thread() {
	                    public void run() {
	                        EyeHomeDevice eyeHomeDevice = devices[index];
	                        // Ask a running login thread to stop and wait until it has finished
	                        while (eyeHomeDevice.isLoginThreadRunning()) {
	                            // The stop flag is set again on each round, and the loop polls
	                            // once a second until the previous login thread clears its running
	                            // state.
	                            eyeHomeDevice.setLoginThreadStop(true);
	                            try {
	                                Thread.sleep(1000);
	                            } catch (InterruptedException e) {
	                            }
	                        }

	                        // Cleared before the new login, otherwise the stop request meant for
	                        // the old thread would also apply to this one.
	                        eyeHomeDevice.setLoginThreadStop(false);
	                        int loginResult = devManager.deviceLogin(eyeHomeDevice);
	                        // Only a result of -1 clears the logged-in flag here; any other value
	                        // leaves that flag untouched by this code.
	                        if (loginResult == -1) {
	                        	eyeHomeDevice.setLogined(false);
	                        }
	                    }
	                }.start();

	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException e) {
	                }
                }
            }

		}.start();
		 
    }
    
    /**
     * Tests bit index of number, accepting indexes 0 to 32. With number = 10 (binary 1010), index
     * 1 and index 3 are true and index 0 is false; negative indexes and indexes above 32 are
     * always false.
     */
    public static boolean checkChannelRight(long number, int index){
		boolean bs = false;
		if (index >= 0 && index <=32 && (number >> index & 1) == 1) {
			bs = true;
		}
		return bs;
	}
    
    /**
     * The copy runs only when the private folder has no "configuration" entry. Overwrite is on, so
     * every copied file replaces any existing one. Tracing copyDirContentsToLocation shows the
     * contents of the asset folder "install" land directly in the private folder: install/a/b is
     * written to <dir>/a/b.
     */
    public static void copyP2PAssets(Context context) {
    	 File current = context.getDir("", Context.MODE_PRIVATE);
    	 File configdir = null;
    	 try {
    		 configdir = new File(current.getAbsolutePath() + File.separator + "configuration");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	 
    	if (configdir == null || !configdir.exists()) {
    		copyDirContentsToLocation(context.getAssets(), "install", current, true);
    	 }
    }
    
    /**
     * An asset path whose listing is empty is treated as a file and copied; otherwise each child
     * is handled recursively with matching asset and file paths. Any IOException is rethrown as an
     * unchecked IllegalArgumentException, so callers see a runtime exception.
     */
    private static void copyDirContentsToLocation(AssetManager manager, String fileToCopy, File fileLocation, boolean overwrite) {
        try {
            // Need to see if there are contents in the directory. If so then we need to make the directory and move on, recursively.
            String[] filesInDir = manager.list(fileToCopy);

            // If there are no files to copy -- copy.
            if (filesInDir.length == 0) {
                copyFromAssets(manager, fileToCopy, fileLocation, overwrite);
            } else {
                // Loop through and recursively copy files
                for (String fileInDir : filesInDir) {
                    copyDirContentsToLocation(manager, new StringBuilder(fileToCopy).append("/").append(fileInDir).toString(), new File(fileLocation + "/" + fileInDir), overwrite);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not get assets from directory " + fileToCopy, e);
        }
    }
    
    private static void copyFromAssets(AssetManager manager, String asset, File fileLocation, boolean overwrite) {
        // Only copy if the target doesn't exist or overwrite is set.
        if (!fileLocation.exists() || overwrite) {
            // Parent folders are created first because recursive copies can target nested paths
            // that do not exist yet.
            fileLocation.getParentFile().mkdirs(); // Make sure that the base folder exists.
            try {
                InputStream inStream = new BufferedInputStream(manager.open(asset, AssetManager.ACCESS_STREAMING));
                OutputStream outStream = new BufferedOutputStream(new FileOutputStream(fileLocation));
                // Data moves in 10 KB chunks until read returns -1 at end of stream.
                final int BUFFER_SIZE = 10240;

                byte[] buffer = new byte[BUFFER_SIZE];
                int length = 0;
                while (true) {
                    length = inStream.read(buffer);
                    if (length < 0) {
                        break;
                    }
                    outStream.write(buffer, 0, length);
                }

                outStream.close();
                inStream.close();
            } catch (IOException e) {
                throw new IllegalArgumentException("Could not write file to " + fileLocation, e);
            }
        }
    }
    
    public static String byteToUTF8Str(byte[] bytes) {
		String s = "";
		if (bytes != null && bytes.length != 0) {
			try {
				// trim removes every character at or below U+0020, including NUL, so a zero-padded
				// fixed-size buffer decodes to its text alone. Null, empty or undecodable input
				// gives "".
				s = new String(bytes, "UTF-8").trim();
			} catch (Exception e) {
			}
		}
		return s;
	}
	
	public static String MacStrToStr(String mac) {
		String s = "";
		if (mac != null && !mac.isEmpty() && !"".equals(mac)) {
			// Strips every colon, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; null or empty
			// input gives "".
			s = mac.replace(":", "");
		}
		return s;
	}
	
	public static String byteToIPStr(byte[] bytes) {
		String ip = "";
		if (bytes != null && bytes.length != 0) {
			try {
				ip = InetAddress.getByAddress(bytes).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return ip;
	}
	
	public static byte[] IPStrToByte(String ip) {
		byte[] bs = null;
		if (ip != null && !ip.equals("")) {
			try {
				// A numeric literal is parsed without a lookup, but a host name triggers DNS
				// resolution, which Android does not allow on the main thread. Null, empty or
				// unresolvable input returns null.
				bs = InetAddress.getByName(ip).getAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return bs;
	}
	
	/**
	 * Produces 32 ASCII '0'/'1' characters, most significant first, not four binary bytes. For 5
	 * the text "101" is left-padded with 29 '0' bytes. A negative number already has 32 binary
	 * digits and is returned as they stand.
	 */
	public static byte[] int2Bytes(int num) {
		String str = Integer.toBinaryString(num);
		int len = str.length();
		int addlen = 32;
		byte bytes[] = new byte[addlen];
		if (len < addlen) {
			addlen = addlen - len;
			for (int i = 0; i < addlen; i++) {
				bytes[i] = '0';
			}
			byte temps[] = str.getBytes();
			for (int i = 0; i < len; i++) {
				bytes[addlen] = temps[i];
				addlen++;
			}
			return bytes;
		}

		bytes = str.getBytes();
		return bytes;
	}
	
	public static Integer bytes2Int(byte[] bytes) {
		// Reads the bytes as base-2 text, so the padded form of 5 parses back to 5. Characters
		// other than 0 and 1 throw NumberFormatException.
		return Integer.valueOf(new String(bytes), 2).intValue();
	}
	
	/**
	 * Expects an object whose "devices" array holds objects with every key read below. A missing
	 * key, a type mismatch or malformed JSON fails the whole import and returns null rather than a
	 * partial list. An unreadable file, an empty file or an empty array also returns null.
	 */
	public static List<EyeHomeDevice> importData(String fileName) {
		//读取文件
		String data;
		if (fileName != null) {
			try {
				FileInputStream  fin = new FileInputStream(fileName);
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				data = EncodingUtils.getString(buffer, "UTF-8");
				fin.close();

				if (data == null || data.equals(""))return null;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		
		//Json解析
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = jsonObject.getJSONArray("devices");
			if(jsonArray != null && jsonArray.length() > 0) {
				List<EyeHomeDevice> eyeHomeDevices = new ArrayList<EyeHomeDevice>();
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObj =  jsonArray.getJSONObject(i);
					EyeHomeDevice eyeHomeDevice = new EyeHomeDevice();					
					eyeHomeDevice.setDeviceName(jsonObj.getString("deviceName"));
					eyeHomeDevice.setDeviceIP(jsonObj.getString("deviceIP"));
					eyeHomeDevice.setDevicePort(jsonObj.getInt("devicePort"));
					eyeHomeDevice.setUsrName(jsonObj.getString("usrName"));
					eyeHomeDevice.setUsrPassword(jsonObj.getString("usrPassword"));
					eyeHomeDevice.setChannelNum(jsonObj.getInt("channelNum"));
					eyeHomeDevice.setDdnsid(jsonObj.getString("ddnsid"));
					eyeHomeDevice.setUseDDNSid(jsonObj.getBoolean("isUseDDNSid"));
					eyeHomeDevice.setPushId(jsonObj.getString("pushId"));
					// The P2P type is derived from the pushId field using the checkDDNSIDType
					// rules, so a pushId starting with "sn" gives type 0.
					int p2pType = AppUtil.checkDDNSIDType(eyeHomeDevice.getPushId());
					eyeHomeDevice.setP2pType(p2pType);
					eyeHomeDevice.setUsedPush(jsonObj.getBoolean("isUsedPush"));
					LoginRsp loginRsp = new LoginRsp();
					// The MAC text is stored as raw bytes, which exportData reads back with
					// byteToUTF8Str, so ASCII MACs round-trip unchanged.
					loginRsp.setMacAddr(jsonObj.getString("mac").getBytes());
					eyeHomeDevice.setLoginRsp(loginRsp);
					
					eyeHomeDevices.add(eyeHomeDevice);
				}

				return eyeHomeDevices;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Registers one device with the manager, then performs the same stop-wait-login sequence as
	 * loadAllDevicesFromDB on its own thread; the caller does not wait for the login result.
	 */
	public static void loginDevices(final EyeHomeDevice eyeHomeDevice, Context context) {
		final DevicesManager devManager = DevicesManager.getInstance(context);
		devManager.insertDevice(eyeHomeDevice);
		new Thread() {
            public void run() {
            	// Ask a running login thread to stop and wait until it has finished
            	while (eyeHomeDevice.isLoginThreadRunning()) {
            		eyeHomeDevice.setLoginThreadStop(true);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }

            	eyeHomeDevice.setLoginThreadStop(false);
            	int loginResult = devManager.deviceLogin(eyeHomeDevice);
                if (loginResult == -1) {
                	eyeHomeDevice.setLogined(false);
                }
            }
       }.start();
	}
	
	/**
	 * Returns 1 when the file is written and 0 when FileNotFoundException is raised, for example
	 * when filePath does not exist. It returns 2 for a null or empty list and for any other
	 * failure. The output has the form {"devices":[...]} with the keys importData reads.
	 */
	public static int exportData(List<EyeHomeDevice> eyeHomeDevices, String filePath) {
		
		if (eyeHomeDevices == null || eyeHomeDevices.size() <= 0) {
			return 2;
		}
		
		try {
			int size = eyeHomeDevices.size();
			JSONArray array = new JSONArray();//最外层用[]括起来
			JSONObject jsonObject = new JSONObject();//也需要一个{}
			EyeHomeDevice eyeHomeDevice = null;
			for (int i = 0; i < size; i++) {
				eyeHomeDevice = eyeHomeDevices.get(i);
				
				JSONObject devObject = new JSONObject();
				devObject.put("deviceName", eyeHomeDevice.getDeviceName());
				devObject.put("deviceIP", eyeHomeDevice.getDeviceIP());
				devObject.put("devicePort", eyeHomeDevice.getDevicePort());
				devObject.put("usrName", eyeHomeDevice.getUsrName());
				devObject.put("usrPassword", eyeHomeDevice.getUsrPassword());
				devObject.put("channelNum", eyeHomeDevice.getChannelNum());
				devObject.put("ddnsid", eyeHomeDevice.getDdnsid());
				devObject.put("isUseDDNSid", eyeHomeDevice.isUseDDNSid());
				devObject.put("pushId", eyeHomeDevice.getPushId());
				devObject.put("isUsedPush", eyeHomeDevice.isUsedPush());
				// A device without a LoginRsp exports an empty mac; otherwise the trimmed UTF-8
				// text of the stored bytes is written.
				devObject.put("mac", eyeHomeDevice.getLoginRsp() == null ? "" : byteToUTF8Str(eyeHomeDevice.getLoginRsp().getMacAddr()));
				array.put(devObject);
			}
			
			jsonObject.put("devices", array);
			// The name is timestamped to the second, so two exports into the same folder within
			// one second get the same name and the later one replaces the earlier.
			String fileName = filePath +"/" + AppUtil.getMediaFileName("TXT","");
			
			File saveFile = new File(fileName);
			
			BufferedWriter writer;
			String data = jsonObject.toString();
			// The JSON text is copied to the file in 1024-character chunks; FileWriter encodes
			// with the platform default charset.
			BufferedReader reader = new BufferedReader(new StringReader(data));
			writer = new BufferedWriter(new FileWriter(saveFile));
			char[] buffer = new char[1024];
			int len = 0;
			while ((len = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, len);
			}

			writer.flush();
			writer.close();
			reader.close();

			return 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}
	
	public static void startInit(Context context)
	{
		// The flag is set before any work, so only the first call per process runs the sequence,
		// even if a later step fails.
		if(!Intents.isStartInit){
			Intents.isStartInit = true;
			
			getCpuFeature(context);

			// This sets the database directory that checkDatabase and copyDatabase depend on, so
			// it must stay ahead of them.
			AppUtil.initProgramName(context);
			boolean isDBExist = AppUtil.checkDatabase();
			if(!isDBExist)
				AppUtil.copyDatabase(context,false);

			// A file can exist but lack the expected tables; in that case the bundled database is
			// copied over it again.
			boolean isDBTableExist = DBhelper.getInstance(context).checkDBTableExist();
			if(!isDBTableExist){
				AppUtil.copyDatabase(context, false);
			}

			// The NotificationService is started last, with an action string that the service
			// itself must handle.
			Intent intent = new Intent(context,NotificationService.class);
			intent.setAction("com.dallatia.intent.action.REGISTER_GCM");
			context.startService(intent);
		}
	}
	
	public static void getCpuFeature(Context context) {
		CpuFeatureDetect cpu = new CpuFeatureDetect();
		// The NEON probe runs only when the native library loaded. A negative result marks NEON as
		// unavailable and installs the non-NEON library; otherwise CPU_ENABLED_NEON keeps its
		// current value.
		if(CpuFeatureDetect.isLoadLib){
			int ret = cpu.cpuSupportNeon();
			if(ret < 0){
				ApplicationAttr.CPU_ENABLED_NEON = false;
				//CPU不支持NEON，则需要拷贝没有开启Neon的库到一个固定位置
				copyFFmpegDisabledNeonLib(context);
			}
		}
	}
	
	public static void copyFFmpegDisabledNeonLib(Context context) {
		// The target is <data dir>/data/<package>/libffmpeg.so. The path is recorded in
		// ApplicationAttr on every call, but the raw resource is copied only when the file is
		// absent, so later calls reuse the existing file.
		String des = Environment.getDataDirectory().getAbsolutePath() +
					"/data/" +context.getPackageName()+"/libffmpeg.so";
		ApplicationAttr.DisabledNeonLibraryPath = des;
		
		File libFile = new File(des);
		if(!libFile.exists()){
			try {
				libFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(libFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			InputStream in =  context.getResources().openRawResource(R.raw.libffmpeg);
			byte[] buffer = new byte[8192];
			int len = 0;
			
			try {
				while((len =in.read(buffer))!=-1){
					fout.write(buffer, 0, len);		
					fout.flush();
				}
				
				in.close();
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
    
    public static boolean checkDatabase() {
    	
    	// Relies on the directory set by initProgramName or initDBPath; if it is still null,
    	// string concatenation yields the relative path "nullequipment.db".
    	String checkDatabasePath = ApplicationAttr.getEyehomedbdir()+dbName;
    	File dbFile = new File(checkDatabasePath);

    	return dbFile.exists();
    }
    
    public static boolean checkLorexP2PExist(Context context) {
    	File current = context.getDir("", Context.MODE_WORLD_WRITEABLE);
    	// Looks for the same "configuration" entry whose absence makes copyP2PAssets copy its
    	// assets.
    	String path = current.getAbsolutePath() + File.separator + "configuration";
    	File dbFile = new File(path);
    	return dbFile.exists();
    }
    
    /**
     * Does what initDBPath does, then also passes the datapath property to makeDirOfVideoData so
     * the media folders exist.
     */
    public static void initProgramName(Context context) {
    	Properties pro = new Properties();
		try {
			pro.load(context.getAssets().open("program.properties"));
		} catch ( FileNotFoundException e1 )
		{
			e1.printStackTrace();
		} catch ( IOException e1 )
		{
			e1.printStackTrace();
		}
		
		String dataPath = pro.getProperty("datapath");
		String dbPath = pro.getProperty("dbpath");
		ApplicationAttr.setEyehomedbdir(dbPath);
		
		AppUtil.makeDirOfVideoData(dataPath);
		
		pro.clear();
    }
    
    public static void makeDirOfVideoData(String dataPath) {
		// Runs only when external storage is mounted; otherwise ApplicationAttr's record, snapshot
		// and crash folders are left unchanged. All three setters receive the same dataPath, and
		// each folder they yield is then created with mkdirs if missing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ApplicationAttr.setRecordVideoDir(dataPath);
			ApplicationAttr.setSnapshotImageDir(dataPath);
			ApplicationAttr.setCrashLogSaveDir(dataPath);
			String videoDir = ApplicationAttr.getRecordVideoDir();
			String snapshotDir = ApplicationAttr.getSnapshotImageDir();
			String crashDir = ApplicationAttr.getCrashLogSaveDir();
			
			File videoFile = new File(videoDir);
			if (!videoFile.exists()) {
				videoFile.mkdirs();
			}
			
			File snapshotFile = new File(snapshotDir);
			if (!snapshotFile.exists()) {
				snapshotFile.mkdirs();
			}
			
			File crashFile = new File(crashDir);
			if (!crashFile.exists()) {
				crashFile.mkdirs();
			}
		}
	}
    
    /**
     * With isReset true the whole database folder is deleted first. In either case the raw
     * equipment resource is written over equipment.db. FileOutputStream truncates, so the
     * startInit calls with isReset false still replace any existing contents.
     */
    public static void copyDatabase(Context context, boolean isReset) {
    	String dbDir =ApplicationAttr.getEyehomedbdir();
    	String copyDatabasePath = dbDir+dbName;
    	
    	File dbDirFile = new File(dbDir);
    	File dbFile = new File(copyDatabasePath);
    	//如果是恢复为默认数据库，删除原来的db
    	if (isReset && dbDirFile.exists()) {
			deleteDir(dbDirFile);
		}
    	//如果文件夹不存在，则创建文件夹；拷贝db
    	if (!dbDirFile.exists()) {
			// mkdir creates only the last path level, so the parent of the database folder must
			// already exist.
			dbDirFile.mkdir();
    	}

			if (!dbFile.exists()) {
	            try {
	            	dbFile.createNewFile();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
			//复制db
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(dbFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			InputStream in =  context.getResources().openRawResource(R.raw.equipment);
			byte[] buffer = new byte[8192];
			int len = 0;
			
			try {
				while ((len = in.read(buffer)) != -1) {
					fout.write(buffer, 0, len);
					fout.flush();
				}
	
				in.close();
				fout.close();
			} catch ( IOException e )
			{
				e.printStackTrace();
			}
    }
    
    public static void initTable(Context context) {
        // 注意根据屏幕尺寸判定是平板还是手机
        isTablet = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    
    public static boolean existSDCard(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Does nothing if the path is missing. The result of delete is ignored, and a non-empty
	 * directory is not removed.
	 */
	public static void deleteFile(String path) {

		File file = new File(path);
		if (file.exists()) {
			
			file.delete();
		}
	}

	/**
	 * Deletes depth-first, children before their parent, because a directory must be empty to
	 * delete. It returns false at the first failure and leaves the remaining entries in place.
	 */
	private static boolean deleteDir(File dir){
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
    
    public static boolean isScreenOn(Context c){
		PowerManager manager = (PowerManager)c.getSystemService( Context.POWER_SERVICE );
		return manager.isScreenOn(); 
	}
    
    /**
     * Reads the resource id of the framework's status_bar_height dimension through reflection,
     * then converts it to pixels for this context. Any failure is logged and gives 0.
     */
    public static int getStatusBarHeight(Context context){
		int statusBarHeight = 0;
		try{
		    Class<?> c = Class.forName("com.android.internal.R$dimen");
		    Object obj = c.newInstance();
		    Field field = c.getField("status_bar_height");
		    int x = Integer.parseInt(field.get(obj).toString());
		    statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return statusBarHeight;
	}
    
    /**
     * The view must already be laid out: a zero width or height makes createBitmap throw
     * IllegalArgumentException. The canvas is shifted by the negative scroll offsets before the
     * view draws into it. A null view returns null.
     */
    public static Bitmap convertViewToBitmap(View view) {
		Bitmap screenshot = null;
		if (view != null) {
			screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(screenshot);
			c.translate(-view.getScrollX(), -view.getScrollY());
			view.draw(c);
		}

		return screenshot;
	}
    
    /**
     * Get the screen width
     * 
     * @return the screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    
    /**
     * Always returns a list, empty when the manager has no devices. Devices without a LoginRsp or
     * with a blank MAC are skipped, and each entry is the trimmed MAC with its colons removed,
     * such as "AABBCCDDEEFF".
     */
    public static ArrayList<String> getAllDevMacList(Context context) {
		ArrayList<String> devMacList = new ArrayList<String>();
		// 获取所有设备
    	DevicesManager dvrManager = DevicesManager.getInstance(context);
		EyeHomeDevice[] eyeHomeDevices = dvrManager.getAllDevices();
		if (eyeHomeDevices == null || eyeHomeDevices.length <= 0) {
			return devMacList;
		}
		
		int size = eyeHomeDevices.length;
		for (int i = 0; i < size; i++) {
			if (eyeHomeDevices[i].getLoginRsp() != null) {
				byte[] macAddr = eyeHomeDevices[i].getLoginRsp().getMacAddr();
				if (macAddr != null && !"".equals(AppUtil.byteToUTF8Str(macAddr))) {
					String mac = AppUtil.byteToUTF8Str(eyeHomeDevices[i]
							.getLoginRsp().getMacAddr());
					devMacList.add(AppUtil.MacStrToStr(mac));
				}
			}
		}
		
		return devMacList;
	}
}

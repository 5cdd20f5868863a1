/*
 * Wraps one process-wide SQLite connection and maps rows of the dvr_usr, channelinfo, images and
 * videos tables to device, channel and media view objects. getInstance builds the single instance,
 * whose constructor opens a writable database through DBOpenHelper, and the query and update
 * methods then share that db field. destroy closes the connection and clears the static reference,
 * so the next getInstance reopens it. Device rows are read mostly by column position, so the
 * column order written by the insert methods is a contract with the readers. Picture and video
 * rows are grouped first by device and then by the day encoded in each image file name.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.quasalin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class DBhelper {
	
	/**
	 * Shared instance returned by getInstance; destroy resets it to null so a later call builds a
	 * fresh one.
	 */
	private static DBhelper dbHelper = null;
	/**
	 * Writable connection opened in the constructor; it stays null when opening failed or after
	 * destroy.
	 */
	private SQLiteDatabase db = null;
	private SQLiteOpenHelper dbOpenHelper = null;
	/**
	 * Used for string resources, toasts, database copying and device login; the singleton keeps
	 * the context passed on the first getInstance call.
	 */
	private Context context;
	
	private DBhelper(Context c)
	{
		context = c;
		
		try
		{				
			// The database path held by ApplicationAttr is initialised only when none is set yet,
			// and before the open helper is created.
			if(ApplicationAttr.getEyehomedbdir() == null)
			{
				AppUtil.initDBPath(context);	
			}				
			dbOpenHelper = new DBOpenHelper(context);
			// getWritableDatabase lets the SQLiteOpenHelper create or upgrade the schema, and
			// throws SQLiteException when the file cannot be opened.
			db = dbOpenHelper.getWritableDatabase();
		}
		catch(SQLiteException e)
		{
			e.printStackTrace();			
			// The failure is only shown to the user; the instance is still stored and returned by
			// getInstance, with db left null.
			Toast.makeText(context, "open database failed", Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * synchronized so two threads calling at once cannot build two instances; the Context argument
	 * is ignored once the instance exists.
	 */
	public static synchronized DBhelper getInstance(Context c)
	{
		if(dbHelper == null)
		{
			dbHelper = new DBhelper(c);
		}
		
		return dbHelper;
	}
	
	/**
	 * Gives callers the raw connection for their own SQL; it is null after destroy or a failed
	 * open.
	 */
	public SQLiteDatabase getSqlDB()
	{
		return this.db;
	}
	
	/**
	 * Closes the connection before its helper, then drops the static reference; any DBhelper
	 * reference still held elsewhere keeps a null db.
	 */
	public void destroy()
	{
		if(db != null)
		{
			db.close();
			db = null;
		}
		
		if(dbOpenHelper != null)
		{
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
		
		if(dbHelper != null)
		{
			dbHelper = null;
		}
		
		if(context != null)
		{
			context = null;
		}
	}
	
	/**
	 * Reads every dvr_usr row into an array sized by the cursor count. It returns null when the
	 * table is empty, the query throws or no cursor comes back. Unlike getDeviceList, it also
	 * stores the MAC address from column 11 in a LoginRsp.
	 */
	public EyeHomeDevice[] getAllDevices()
	{
		if(db == null)
		{
			System.err.println("DB invalid status");
		}
			
		EyeHomeDevice[] devices = null;
		Cursor cur;
		try
		{
			cur = db.rawQuery("select * from dvr_usr ", null);
			if(cur == null)
			{
				return null;
			}
		}
		catch(Exception e)
		{
			return devices;
		}
		
		if(cur.getCount() != 0)
		{
			devices = new EyeHomeDevice[cur.getCount()];
			int i= 0;
			
			// Name and channel count are found by column name, while the other fields use fixed
			// positions 0 to 11 that match the value order in insertEyeHomeDevice.
			int dn = cur.getColumnIndex("devicename");
			int ch = cur.getColumnIndex("chnum");
			
			while(cur.moveToNext())
			{
				EyeHomeDevice dev = new EyeHomeDevice();
				dev.setDvrId(cur.getInt(0));
				dev.setDeviceName(cur.getString(dn));
				dev.setDeviceIP(cur.getString(2));
				dev.setDevicePort(cur.getInt(3));
				dev.setUsrName(cur.getString(4));
				dev.setUsrPassword(cur.getString(5));
				dev.setChannelNum(cur.getInt(ch));
				dev.setDdnsid(cur.getString(7));

				// Column 8 holds the DDNS flag; only the value 1 reads as true, and any other
				// stored value reads as false.
				int usedDDNS =cur.getInt(8);

				dev.setPushId(cur.getString(9));

				// The P2P type is derived from the push id in column 9, not from the DDNS id in
				// column 7.
				int p2pType =AppUtil.checkDDNSIDType(dev.getPushId());
				dev.setP2pType(p2pType);

                int usedPush =cur.getInt(10);

				// A new device may have no LoginRsp yet, so one is created before the column 11
				// string is stored as bytes in the platform default charset.
				if(null==dev.getLoginRsp())
				{
					dev.setLoginRsp(new LoginRsp());
				}
				dev.getLoginRsp().setMacAddr(cur.getString(11).getBytes());

				if(usedPush==1)
				    dev.setUsedPush(true);
                else
                    dev.setUsedPush(false);

				if(usedDDNS==1)
					dev.setUseDDNSid(true);
				else
					dev.setUseDDNSid(false);

				// i is the next free slot; the array length equals getCount, so each row fills
				// exactly one slot.
				devices[i] = dev;
				i++;
			}

			cur.close();
		}
		else
		{
			cur.close();
		}
		
		return devices;
	}
	
	
	/**
	 * Same row mapping as getAllDevices, but the list is empty rather than null when there are no
	 * rows or the query fails, and LoginRsp is not touched.
	 */
	public List<EyeHomeDevice> getDeviceList()
	{
		List<EyeHomeDevice> devices = new ArrayList<EyeHomeDevice>();
		
		if(db == null)
		{
			System.err.println("DB invalid status");
		}
				
		Cursor cur;
		try
		{
			cur = db.rawQuery("select * from dvr_usr ", null);
			if(cur == null)
			{
				return devices;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return devices;
		}
		
		if(cur.getCount() != 0)
		{
			
			int dn = cur.getColumnIndex("devicename");
			int ch = cur.getColumnIndex("chnum");
			
			while(cur.moveToNext())
			{
				EyeHomeDevice dev = new EyeHomeDevice();
				dev.setDvrId(cur.getInt(0));
				dev.setDeviceName(cur.getString(dn));
				dev.setDeviceIP(cur.getString(2));
				dev.setDevicePort(cur.getInt(3));
				dev.setUsrName(cur.getString(4));
				dev.setUsrPassword(cur.getString(5));
				dev.setChannelNum(cur.getInt(ch));
				dev.setDdnsid(cur.getString(7));

				int usedDDNS =cur.getInt(8);

				dev.setPushId(cur.getString(9));

				int p2pType =AppUtil.checkDDNSIDType(dev.getPushId());
				dev.setP2pType(p2pType);

				int usedPush =cur.getInt(10);

				if(usedPush==1){
					dev.setUsedPush(true);
				}else{
					dev.setUsedPush(false);
				}
				if(usedDDNS==1)
					dev.setUseDDNSid(true);
				else
					dev.setUseDDNSid(false);

				devices.add(dev);
			}

			cur.close();
		}
		else
		{
			cur.close();
		}
		
		return devices;
	}
	
	/**
	 * 查询设备在数据库的ID
	 * 
	 * @param deviceName
	 * @return -1 mean not found device; >0 , mean found it.
	 */
	public int getDBid(String deviceName)
	{
		int i= -1;
		// The name goes through AppUtil.sqliteEscape before it is spliced between single quotes in
		// the SQL text; the other methods that splice device names do the same.
		String devName = AppUtil.sqliteEscape(deviceName);
		
		Cursor cur;
		try
		{
			cur = db.rawQuery("select * from dvr_usr where devicename='" + devName + "'", null);
			if(cur == null)
			{
				return i;
			}
		}
		catch(Exception e)
		{
			return i;
		}
		
		if(cur.getCount() != 0)
		{
			// When several rows share the name, the loop ends with the id of the last row
			// returned.
			while(cur.moveToNext())
			{
				i = cur.getInt(0);				
			}

			cur.close();
		}
		else
		{
			cur.close();
		}
		
		return i;
	}
	
	/**
	 * The count query yields a single row, so the answer rests on the count in column 0; for
	 * example, two rows with the name give 2 and return true.
	 */
	public boolean isDeviceNameDuplicate(String name)
	{
		String devName = AppUtil.sqliteEscape(name);
		
		String isNameExistStr = "select count(*) from dvr_usr where devicename='"+ devName + "'";
				
		// Unlike getDBid, an exception from this query is not caught and reaches the caller.
		Cursor cur = db.rawQuery(isNameExistStr, null);
		
		if (null != cur && cur.getCount() >= 1)
		{			
			cur.moveToFirst();
			if (cur.getInt(0) >= 1)
			{
				cur.close();
				cur = null;
				return true;
			}
		}
		
		if (null != cur)
		{
			cur.close();
		}
		
		return false;
	}
	
	
	public void updataPasswd(String passwd,int id)
	{
		// String.valueOf turns a null password into the text "null" rather than SQL NULL; an id
		// that matches no row changes nothing.
		db.execSQL("update dvr_usr set usrpwd=? where id=?", new Object[]{String.valueOf(passwd), String.valueOf(id)});
	}
	
	/**
	 * Stores a recording row with a one-based channel, so channel 0 is written as '1'; the video
	 * and image names are bound parameters.
	 */
	public void saveRecord(String deviceName,int channel,String videoName,String imageName)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		
		String DBRecordSQL = "insert into videos values(null, '" + (devName) + "', '"+(channel + 1)+"', ?, ?)";	
		db.execSQL(DBRecordSQL, new Object[]{String.valueOf(videoName), String.valueOf(imageName)});
		
	}
	
	/**
	 * Moves every video row from oldName to devName; both names are bound, so no escaping is
	 * applied.
	 */
	public void updataVideoName(String devName,String oldName)
	{
		String updateStr = "update videos set devicename=? where devicename=?";
		db.execSQL(updateStr, new Object[]{String.valueOf(devName), String.valueOf(oldName)});
	}

	/**
	 * The parameter named imagepath is compared with the videoname column.
	 */
	public void deleteRecord(String deviceName,String imagepath)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		
		String DBsnapshotSQL = "delete from videos where devicename='" + (devName) + "' and videoname=?";
		db.execSQL(DBsnapshotSQL, new Object[]{String.valueOf(imagepath)});
	}
	/**
	 * Removes the device row and all of its channelinfo rows; images and videos rows under that
	 * name are left in place.
	 */
	public void delDevice(String deviceName)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		
		db.execSQL("delete from dvr_usr where devicename='" + (devName) + "'");
		db.execSQL("delete from channelinfo where devicename='" + (devName) + "'");
	}
	
	/**
	 * A negative channel stores an empty channel string; otherwise the stored value is one-based,
	 * for example channel 3 becomes '4'.
	 */
	public void savePicture(String deviceName, int channel,String imagepath)
	{
		String channelStr = "";
		if(channel >=0)
		{
			channelStr = channel + 1 + "";
		}
		
		String devName = AppUtil.sqliteEscape(deviceName);
		
		String DBsnapshotSQL = "insert into images values(null, '" + (devName) + "', '"+channelStr+"', ?)";	
		db.execSQL(DBsnapshotSQL, new Object[]{String.valueOf(imagepath)});
	}
	
	public void updataPictureName(String devName ,String oldName)
	{
		// Moves every picture row from oldName to devName with both names bound.
		String updateStr = "update images set devicename=? where devicename=?";
		db.execSQL(updateStr, new Object[]{String.valueOf(devName), String.valueOf(oldName)});
	}
	
	public void deletePicture(String deviceName,String imagepath)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		
		String DBsnapshotSQL = "delete from images where devicename='" + (devName) + "' and imagename=?";
		db.execSQL(DBsnapshotSQL, new Object[]{String.valueOf(imagepath)});		
	}
	
	/**
	 * 	加载收藏夹通道
	 * 
	 * @param eyeHomeDevices
	 */
	public List<com.dallatia.rxcam.viewdata.ChildInfo> loadFavoriteChannels(EyeHomeDevice[] eyeHomeDevices)
	{
		// Returns null for a null array; otherwise one ChildInfo for each channelinfo row whose
		// favorite column is 1, across all devices in array order.
		List<com.dallatia.rxcam.viewdata.ChildInfo> list = new ArrayList<com.dallatia.rxcam.viewdata.ChildInfo>();
		
		if(eyeHomeDevices == null)
			return null;
		
		int size = eyeHomeDevices.length;
		
		for(int i = 0; i < size; i++)
		{
			EyeHomeDevice eyeHomeDevice = eyeHomeDevices[i];
			String deviceName = eyeHomeDevice.getDeviceName();	//设备名字
			
			String devName = AppUtil.sqliteEscape(deviceName);
			Cursor cur2;
			//参数devicename 不能为空
			cur2=db.rawQuery("select chnum, favorite from channelinfo where devicename='"+devName+"'", null);
			
			if(cur2 != null)
			{
				if(cur2.getCount() != 0)
				{
					while(cur2.moveToNext())
					{					
						int channel = cur2.getInt(0);
						int favortiesStatus = cur2.getInt(1);
						
						if(favortiesStatus == 1)
						{
							String name = "";
							// Labels are one-based and padded to two digits: stored channel 0
							// gives 01, channel 8 gives 09, channel 9 gives 10, each prefixed by
							// the device name, a dash and the localized channel word.
							if(channel < 9)
							{
								name = deviceName + "-" + context.getString(R.string.channel) + " " + "0" +(channel+1);
							}
							else
							{
								name = deviceName + "-" + context.getString(R.string.channel) + " " + (channel+1);
							}
							
							com.dallatia.rxcam.viewdata.ChildInfo childInfo = new com.dallatia.rxcam.viewdata.ChildInfo(deviceName, name, channel, null);
							list.add(childInfo);
						}
					}
					cur2.close();
				}
				else
				{
					cur2.close();
				}
			}
			
		}
		
		return list;
	}
	
	/**
	 * 加载全部Group通道信息
	 * 
	 * @param eyeHomeDevices
	 */
	public List<com.dallatia.rxcam.viewdata.GroupInfo> loadAllChannelInFavorite(EyeHomeDevice[] eyeHomeDevices)
	{
		// Builds one group per device holding a ChildInfo for every channel from 0 to chnum-1,
		// then copies the favorite column from channelinfo onto the matching child. Children
		// without a channelinfo row never get setFavoriteFlag called.
		List<com.dallatia.rxcam.viewdata.GroupInfo> groupInfos = new ArrayList<com.dallatia.rxcam.viewdata.GroupInfo>();
		
		if(eyeHomeDevices == null)
			return null;
		
		int size = eyeHomeDevices.length;
		for(int i = 0; i < size; i++)
		{
			EyeHomeDevice eyeHomeDevice = eyeHomeDevices[i];
			String deviceName = eyeHomeDevice.getDeviceName();	//设备名字
			int channels = eyeHomeDevice.getChannelNum();	//通道数
			
			// The group is added before the flags are read; the flags are set on the same
			// ChildInfo objects the group already holds, so the group sees them.
			com.dallatia.rxcam.viewdata.GroupInfo groupInfo = new com.dallatia.rxcam.viewdata.GroupInfo(deviceName);
			List<com.dallatia.rxcam.viewdata.ChildInfo> childInfos = loadChannelInfo(deviceName, channels);
			
			if(childInfos != null && childInfos.size() > 0)
			{
				groupInfo.getListChilds().addAll(childInfos);
			}
			
			groupInfos.add(groupInfo);
			
			Cursor cur = null;
			
			String devName = AppUtil.sqliteEscape(deviceName);
			
			//参数devicename 不能为空
			cur = db.rawQuery("select devicename, chnum, favorite from channelinfo " +
					"where devicename='" + devName + "'", null);
			
			if(cur != null)
			{
				if(cur.getCount() != 0)
				{
					while(cur.moveToNext())
					{					
						String name = cur.getString(0);	//设备名称
						int channel = cur.getInt(1);	//通道
						int favortiesStatus = cur.getInt(2);	//收藏状态
						
						for(com.dallatia.rxcam.viewdata.ChildInfo childInfo:childInfos)
						{
							// A row matches a child by device name and zero-based channel; rows
							// for channels at or beyond chnum match nothing and are skipped.
							if(childInfo.getDeviceName().equals(name) && childInfo.getChannel() == channel)
							{
								childInfo.setFavoriteFlag(favortiesStatus);
							}
						}
					}					
					cur.close();
				}
				else
				{
					cur.close();
				}
			}
		}
		
		return groupInfos;
	}
	
	/**
	 * Builds labels without touching the database, padded the same way as loadFavoriteChannels but
	 * without the device-name prefix; a channel count of zero or less yields an empty list.
	 */
	public List<com.dallatia.rxcam.viewdata.ChildInfo> loadChannelInfo(String devName,int channels)
	{
		List<com.dallatia.rxcam.viewdata.ChildInfo> childInfos = new ArrayList<com.dallatia.rxcam.viewdata.ChildInfo>();
		
		for(int i = 0; i < channels; i++)
		{
			String name = "";
			if(i < 9)
				name = context.getString(R.string.channel) + " " + "0" + (i+1);
			else
				name = context.getString(R.string.channel) + " " + (i+1);
				
			com.dallatia.rxcam.viewdata.ChildInfo childInfo = new com.dallatia.rxcam.viewdata.ChildInfo(devName, name, i, null);
			childInfos.add(childInfo);
		}
		
		return childInfos;
	}
	
	/**
	 * True when at least one favorite row exists for this device and channel; any query error is
	 * swallowed and reported as false.
	 */
	public boolean isFavorite(String name,int channel)
	{
		boolean isFavorite = false;
		
		Cursor cur = null;
		
		try
		{
			String devName = AppUtil.sqliteEscape(name);
			
			cur = db.rawQuery("select * from channelinfo where devicename='" 
					+ devName + "' and favorite=1 and chnum=" + channel, null);
			if(cur != null && cur.getCount() > 0)
			{
				isFavorite = true;
			}
		}
		catch(Exception e)
		{}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		
		return isFavorite;
	}
	
	
	/**
	 * Writes the channel into both the third and fourth columns and sets favorite to '1'. No
	 * existing row is checked first, so repeated calls add repeated rows, and deleteFavorite
	 * removes all of them.
	 */
	public void saveFavorite(String deviceName,int channel)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		db.execSQL("insert into channelinfo values(null,'"+ devName + "', '"+channel+"', '"+channel+"', '','','','','','','1');");
	}
	
	public void updateFavorite(String newDeviceName,String oldDeviceName)
	{
		
		String newName = AppUtil.sqliteEscape(newDeviceName);
		String oldName = AppUtil.sqliteEscape(oldDeviceName);
		
		// Moves every channelinfo row, favorite or not, from the old device name to the new one.
		String updateStr = "update channelinfo set devicename='"+ newName +"' where devicename='"+ oldName+"'";
		db.execSQL(updateStr);
	}
	
	public void deleteAllFavorites(String deviceName)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		
		// Removes every channelinfo row for the device, whatever its favorite value.
		String sql="delete from channelinfo where devicename='"+ devName + "'";

		db.execSQL(sql);	
	}
	
	public void deleteFavorite(String deviceName,int channel)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		
		// Removes all rows for this device and channel, whatever their favorite value.
		String sql="delete from channelinfo where devicename='"+ devName + "' and chnum="+channel;

		db.execSQL(sql);		
	}
	
	/**
	 * 从数据库中获取数据
	 * 
	 */
	public List<com.dallatia.rxcam.viewdata.GroupInfo> loadPictureData()
	{
		Cursor cur = null;
		// Returns null when there are no pictures or the query fails; otherwise the rows are
		// grouped by device and day through progressMediaInfoData.
		List<com.dallatia.rxcam.viewdata.MediaInfo> mediaInfoList = new ArrayList<com.dallatia.rxcam.viewdata.MediaInfo>();
		
		try
		{
			//数据库中搜索数据时 一条记录 只提取一次
			String querySQL = "select devicename,imagename,channel from images group by devicename,imagename";
			cur = db.rawQuery(querySQL, null);
			if(cur != null && cur.getCount() != 0)
			{
				while(cur.moveToNext())
				{
					String deviceName = cur.getString(0);
					String imageName = cur.getString(1);
					int channel = cur.getInt(2);
					// The display name is derived from the image file name, and the video name is
					// left empty because pictures have none.
					com.dallatia.rxcam.viewdata.MediaInfo mediaInfo = new com.dallatia.rxcam.viewdata.MediaInfo(deviceName, channel,getMeidaName(imageName), imageName, "");
					
					mediaInfoList.add(mediaInfo);
				}
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			// The finally block closes the cursor on every path, including the early null returns.
			if(cur != null)
			{
				cur.close();
			}
		}
		
		return progressMediaInfoData(mediaInfoList);
	}
	
	/**
	 * 本地录像
	 */
	public List<com.dallatia.rxcam.viewdata.GroupInfo> loadLocalVideoData()
	{
		// Same flow as loadPictureData, but over the videos table; the display name and the day
		// grouping come from the image name, not the video name.
		Cursor cur = null;
		List<com.dallatia.rxcam.viewdata.MediaInfo> mediaInfoList = new ArrayList<com.dallatia.rxcam.viewdata.MediaInfo>();
		
		try
		{
			//数据库中搜索数据时 一条记录 只提取一次
			String querySQL = "select devicename,videoname,imagename,channel from videos group by devicename,videoname";
			cur = db.rawQuery(querySQL, null);
			if(cur != null && cur.getCount() != 0)
			{
				while(cur.moveToNext())
				{
					String deviceName = cur.getString(0);
					//视频名称
					String videoName = cur.getString(1);
					//图片名称
					String imageName = cur.getString(2);
					//通道号
					int channel = cur.getInt(3);	
					com.dallatia.rxcam.viewdata.MediaInfo mediaInfo = new com.dallatia.rxcam.viewdata.MediaInfo(deviceName, channel, getMeidaName(imageName), imageName, videoName);
					
					mediaInfoList.add(mediaInfo);
				}
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		
		return progressMediaInfoData(mediaInfoList);
	}
	
	/**
	 * 根据图片名称，转换录像名称
	 * @param name
	 * @return 2014-05-26 19:29:50
	 */
	private String getMeidaName(String name)
	{
		// The name must contain a dot and at least six underscore-separated parts before it. A
		// missing dot makes substring throw, and too few parts make the indexing throw; inside the
		// loaders either case becomes a null result. Parts a_b_c_d_e_f give "a-b-c  d:e:f" with
		// two spaces, because two single-space strings are concatenated.
		int index = name.indexOf(".");
		//例如 2014_05_23_15_40_53.png
		String[] time = name.substring(0, index).split("_");
		//时间  2014-05-26 19:29:50
		return time[0] + "-" + time[1] + "-" + time[2] + " "
			+ " " + time[3] + ":" + time[4] + ":" + time[5];
	}
	
	
	/**
	 * 处理本地媒体数据
	 * 
	 * @param mediaInfoList 媒体信息集合
	 */
	private List<com.dallatia.rxcam.viewdata.GroupInfo> progressMediaInfoData(List<com.dallatia.rxcam.viewdata.MediaInfo> mediaInfoList)
	{
		// Makes one pass in list order. listGroup and lChilds always refer to the most recently
		// started device. For a device already seen, the day is looked up only among lChilds, and
		// the children are attached to the group when the next new device starts or after the
		// loop.
		List<com.dallatia.rxcam.viewdata.GroupInfo> listGroups = new ArrayList<com.dallatia.rxcam.viewdata.GroupInfo>();
		com.dallatia.rxcam.viewdata.GroupInfo listGroup = null;
		List<com.dallatia.rxcam.viewdata.ChildInfo> lChilds = null;
		com.dallatia.rxcam.viewdata.ChildInfo lChild = null;
		
		for(com.dallatia.rxcam.viewdata.MediaInfo mediaInfo:mediaInfoList)
		{
			//设备不在集合中，新建分组
			if(!checkListGroupExist(listGroups, mediaInfo.getDeviceName()))
			{
				//上一个分组的子项先加入其分组
				if (null != lChilds && lChilds.size() > 0 && null != listGroup && null != listGroup.getListChilds())
				{
					listGroup.getListChilds().addAll(lChilds);
				}
				
				listGroup = new com.dallatia.rxcam.viewdata.GroupInfo(mediaInfo.getDeviceName());
				lChilds = new ArrayList<com.dallatia.rxcam.viewdata.ChildInfo>();
				
				//图片名称
				String dateStr = getDateStr(mediaInfo.getImageName());
				
				lChild = new com.dallatia.rxcam.viewdata.ChildInfo(mediaInfo.getDeviceName(), getListChildName(dateStr), mediaInfo.getChannel(),
						mediaInfo.getImageName());
				
				lChilds.add(lChild);
				lChild.getMediaInfoList().add(mediaInfo);
				listGroups.add(listGroup);
			}
			else
			{
				//图片名称
				String dateStr = getDateStr(mediaInfo.getImageName());
				//获取事件集合中当前媒体信息的时间
				String name = getListChildName(dateStr);
				// Creates a new child for each day not yet in lChilds. When the day already
				// exists, the media goes to lChild, the most recently created child, which is the
				// matching one when media of the same day arrive one after another.
				if (!checkListChildExist(lChilds, name))
				{   //设备对应的事件集合存在，但是ListChild不存在.
					lChild = new com.dallatia.rxcam.viewdata.ChildInfo(mediaInfo.getDeviceName(), name, mediaInfo.getChannel(), mediaInfo.getImageName());
					lChilds.add(lChild);
				}
				
				//添加包含的文件
				lChild.getMediaInfoList().add(mediaInfo);
			}
		}
		// Attaches the last group's children, because inside the loop children are attached only
		// when another device starts.
		if (null != lChilds && lChilds.size() > 0 && null != listGroup && null != listGroup.getListChilds())
		{
			listGroup.getListChilds().addAll(lChilds);
		}
		
		return listGroups;
	}
	
    /**
     * The second argument is compared with each child's name, which progressMediaInfoData sets to
     * a day string.
     */
    private boolean checkListChildExist(List<com.dallatia.rxcam.viewdata.ChildInfo> listcChilds, String deviceName)
    {
		for(com.dallatia.rxcam.viewdata.ChildInfo listChild:listcChilds)
		{
			if(deviceName.equals(listChild.getName()))
			{
				return true;
			}
		}
		return false;
    }
    
    /**
     * 获取媒体信息的日期
     * 
     * @param pngName
     */
    private String getDateStr(String pngName)
    {
		// A name without a dot leaves end at -1, substring throws, and the empty string is
		// returned; splitting that empty string gives one element, so getListChildName then
		// throws.
		int end = pngName.indexOf(".");
		
		String str = "";
		
		try
		{
			//2014_05_23_15_40_53.png  从文件名查询时间
			str = pngName.substring(0, end);
		}
		catch(Exception e)
		{}
		
		    	    	
		return str;
    }
    
    //返回"2014-05-23"
    private String getListChildName(String dateStr)
    {
    	//2014_05_23_15_40_53
    	String[] str = dateStr.split("_");
	    // Only the first three underscore parts are used, for example a_b_c_d gives a-b-c; fewer
	    // than three parts throw ArrayIndexOutOfBoundsException.
	    return str[0] + "-" + str[1] + "-" + str[2];
    }
    
    /**
     * List设备集合是否存在指定设备
     * 
     * @param listGroups
     * @param deviceName
     */
    private boolean checkListGroupExist(List<com.dallatia.rxcam.viewdata.GroupInfo> listGroups, String deviceName)
    {
		// Linear scan, run once for each media item, so the grouping cost grows with items times
		// groups.
		for(com.dallatia.rxcam.viewdata.GroupInfo listGroup:listGroups)
		{
			if(deviceName.equals(listGroup.getDeviceName()))
			{
				return true;
			}
		}
		return false;
    }
 
	
	public void updateEyeHomeDevice(String deviceName,String ip,int port,String ddnsid,String userName, String passwd,int chnum,int useddnsid,String pushId,int id)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		String pwd = AppUtil.sqliteEscape(passwd);
		String uName = AppUtil.sqliteEscape(userName);
		
		// Rewrites the editable columns of the row with this id; name, user and password are
		// escaped and spliced, while the IP, DDNS id and push id are bound. The push-enabled and
		// MAC columns are not changed.
		String updateStr="update dvr_usr set devicename='"+ devName +"',deviceip=?,deviceport='"+port+"',ddnsid=?,usrname='"+uName+"',usrpwd='"+pwd+"',chnum="+chnum+",useddnsid="+useddnsid+",pushid=? where id='"+id+"'";
		
		
		db.execSQL(updateStr, new Object[]{String.valueOf(ip), String.valueOf(ddnsid), String.valueOf(pushId)});		
	}
	
	public void insertEyeHomeDevice(String deviceName,String ip,int port,String ddnsid,String userName, String passwd,int chnum,int useddnsid,String pushId)
	{
		String devName = AppUtil.sqliteEscape(deviceName);
		String pwd = AppUtil.sqliteEscape(passwd);
		String uName = AppUtil.sqliteEscape(userName);
		
		// The used-push column always starts at '0' and the MAC column empty for devices added here.
		String insertStr="insert into dvr_usr values(null,'"+devName+"',?,'"+port+"','"+uName+"','"+pwd+"','"+chnum+"',?,'"+useddnsid+"',?,'0',''); ";
		Object[] insertArgs = new Object[]{String.valueOf(ip), String.valueOf(ddnsid), String.valueOf(pushId)};
		
		// If the first insert throws, AppUtil.copyDatabase is called with true and the same insert
		// is retried once; a second failure reaches the caller.
		try
		{
			db.execSQL(insertStr, insertArgs);			
		}
		catch(Exception e)
		{
			  AppUtil.copyDatabase(context,true);
			  db.execSQL(insertStr, insertArgs);
		}
	}
	
	/**
	 * For each device, looks for a row matching its name, port, user, password and DDNS flag, plus
	 * either the DDNS id or the IP depending on that flag. It inserts only when nothing matches,
	 * then reruns the same query to copy the row id into the device, and logs in only the newly
	 * inserted devices.
	 */
	public void insertEyeHomeDevices(List<EyeHomeDevice> eyeHomeDevices)
	{
		if(null == eyeHomeDevices || eyeHomeDevices.size() == 0)
			return;
		
		int size = eyeHomeDevices.size();
		for(int i = 0; i < size; i++)
		{
			EyeHomeDevice eyeHomeDevice = eyeHomeDevices.get(i);
			
			String isUseDDNSid="0";
			if(eyeHomeDevice.isUseDDNSid())
				isUseDDNSid = "1";


            String isUsedPush="0";
            if(eyeHomeDevice.isUsedPush())
                isUsedPush = "1";
			
			boolean isExist = false;
			
			// The six values line up with the six placeholders built below, and the last one
			// switches between DDNS id and IP on the same flag the SQL uses.
			String[] selection = new String[6];
			selection[0] = eyeHomeDevice.getDeviceName();//设备名称
			selection[1] = String.valueOf(eyeHomeDevice.getDevicePort());//设备端口
			selection[2] = eyeHomeDevice.getUsrName();//设备用户名
			selection[3] = eyeHomeDevice.getUsrPassword();//设备密码
			selection[4] = isUseDDNSid;//是否使用ddns
			if(eyeHomeDevice.isUseDDNSid())
				selection[5] = eyeHomeDevice.getDdnsid();
			else
				selection[5] = eyeHomeDevice.getDeviceIP();
			StringBuffer buffer = new StringBuffer();
			buffer.append("select * from dvr_usr where devicename= ? ");
			buffer.append("and deviceport= ? and usrname = ? and usrpwd = ? and useddnsid= ? ");
			if(eyeHomeDevice.isUseDDNSid())
				buffer.append("and ddnsid = ? ");
			else
				buffer.append("and deviceip = ? ");
			
			Cursor cur = db.rawQuery(buffer.toString(), selection);
			// A null cursor falls to the else branch, so that device counts as existing and is
			// neither inserted nor logged in.
			if(null != cur && cur.getCount() == 0)//不存在
			{
				// All eleven columns after the id are bound. getLoginRsp must be non-null here,
				// and a null MAC is stored as an empty string.
				String insertData ="insert into dvr_usr values(null,?,?,?,?,?,?,?,?,?,?,?); ";
				db.execSQL(insertData, new Object[]{String.valueOf(eyeHomeDevice.getDeviceName()), String.valueOf(eyeHomeDevice.getDeviceIP()),
						String.valueOf(eyeHomeDevice.getDevicePort()), String.valueOf(eyeHomeDevice.getUsrName()), String.valueOf(eyeHomeDevice.getUsrPassword()),
						String.valueOf(eyeHomeDevice.getChannelNum()), String.valueOf(eyeHomeDevice.getDdnsid()), isUseDDNSid, String.valueOf(eyeHomeDevice.getPushId()),
						isUsedPush, eyeHomeDevice.getLoginRsp().getMacAddr() == null ? "" : new String(eyeHomeDevice.getLoginRsp().getMacAddr())});
			}
			else//存在
			{
				isExist = true;
			}
			if(null != cur)
			{
				cur.close();
			}
			
			// The id is copied only when exactly one row matches; if the table already holds
			// duplicates, the device keeps its previous id.
			cur  = db.rawQuery(buffer.toString(), selection);
			if(null != cur && 1 == cur.getCount())
			{
				cur.moveToNext();
				int dbid = cur.getInt(0);
				eyeHomeDevice.setDvrId(dbid);
			}
			
			if(!isExist)//不存在,自动登录
			{
				//登陆设备
				AppUtil.loginDevices(eyeHomeDevice,context);
			}
			
			if(null != cur)
			{
				cur.close();
			}
			
		}
	}
	
	public void updataDevPushID(String pushID,int dvrId)
	{
		// Changes only the push id column of the row with this id.
		String updateStr = "update dvr_usr set pushid=? where id='" + dvrId + "'";
		db.execSQL(updateStr, new Object[]{String.valueOf(pushID)});
	}
	
	/**
	 * 判断数据库的表是否存在
	 */
	public boolean checkDBTableExist()
	{
		// Returns true whenever the dvr_usr query does not throw, even for an empty table; a
		// missing table or a null db makes the query throw and gives false.
		Cursor cur;
		try
		{
			cur = db.rawQuery("select * from dvr_usr ", null);
		}
		catch(Exception e)
		{
			return false;
		}
		
		if(cur != null)
		{
			cur.close();
		}
		return true;
	}

}

/*
 * Shows the recorded videos of the device named by the "devicename" extra, read from the videos
 * table into `video` as pairs of video name and channel. A tap plays a video in VideoPlayActivity,
 * unless edit mode is on; then the tap toggles that row's position in videoIDList, and the head's
 * right button switches the mode. Each delete removes both the database row and the file under
 * RECORD_DIR. A long press deletes one row, the delete button deletes the selected positions at
 * once, and the clear button deletes on a worker thread over a copy of the list. That thread then
 * posts 800 to ProcessHandler, which empties the list and refreshes it on the main thread.
 */
package com.dallatia.rxcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.quasalin.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RecordVideosActivity extends AppBaseActivity
{
    private static final String TAG = RecordVideosActivity.class.getSimpleName();
    /**
     * Stays "" when the intent has no extras; it filters every query and delete and is shown on
     * each row.
     */
    private String deviceName = "";
    private RecordVideosAdapter videosAdapter = null;
    /**
     * The video name is joined straight onto this prefix, so a file's path is RECORD_DIR +
     * videoname with no separator added here.
     */
    private final String RECORD_DIR = ApplicationAttr.RecordVideoDir;
    /**
     * Set by the adapter's loadVideos during onCreate; the delete paths check it for null before
     * writing.
     */
    private SQLiteDatabase db = null;
    /**
     * Each entry holds two strings: index 0 is the video name and index 1 is the channel as
     * decimal text. A list index is also the adapter position and the value stored in videoIDList.
     */
    private ArrayList<List<String>> video = new ArrayList<List<String>>();
    /**
     * Positions selected in edit mode; every add checks contains first, so no position appears
     * twice.
     */
    private LinkedList<Integer> videoIDList = new LinkedList<Integer>();
    private boolean isEdit = false;
    private ListView listView = null;
    private LinearLayout videoEditBar = null;
    private Button delVideoButton;
    private Button clearVideoButton;
    private TextView textView = null;
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recordmanager);

        listView = (ListView) findViewById(R.id.recordmainlistview);
        videoEditBar = (LinearLayout) findViewById(R.id.video_edit);
        delVideoButton = (Button) findViewById(R.id.video_del_btn);
        clearVideoButton = (Button) findViewById(R.id.video_clear_btn);

        delVideoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The confirm dialog opens only when at least one row is selected.
                if (videoIDList.size() >= 1)
                {
                    new AlertDialog.Builder(RecordVideosActivity.this)
                            .setTitle(getString(R.string.delete_file))
                            .setPositiveButton(getString(R.string.confirm),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1)
                                        {
                                            if (videosAdapter != null)
                                            {
                                                // "PART" removes the selected rows synchronously, so
                                                // the refresh that follows already sees the shorter
                                                // list.
                                                videosAdapter
                                                        .deleteVideoFile("PART");
                                                videosAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                        }
                                    }).show();
                }
            }
        });
        clearVideoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Clearing is offered only when the list has at least one entry.
                if (video.size() >= 1)
                {
                    new AlertDialog.Builder(RecordVideosActivity.this)
                            .setTitle(getString(R.string.delete_file))
                            .setPositiveButton(getString(R.string.confirm),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1)
                                        {
                                            if (videosAdapter != null)
                                            {
                                                // "ALL" only starts the worker thread; `video`
                                                // itself is emptied later, when ProcessHandler
                                                // receives 800.
                                                videosAdapter.deleteVideoFile("ALL");
                                                videosAdapter.notifyDataSetChanged();
                                            }
                                            // Hides the edit bar and puts the edit label back on
                                            // the head's right button.
                                            if (isEdit)
                                            {
                                                textView.setText(getString(R.string.edit));
                                                videoEditBar.setVisibility(View.GONE);
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                        }
                                    })
                            .show();
                }
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            deviceName = bundle.getString("devicename");
        }
        // A Handler built with no arguments binds to the current thread's Looper, so messages
        // posted by the worker run here on the main thread.
        mHandler = new ProcessHandler(this);
        // The adapter's constructor calls loadVideos, which opens the database and fills `video`
        // before the list is shown.
        videosAdapter = new RecordVideosAdapter(this);
        listView.setAdapter(videosAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3)
            {
                if (!isEdit)
                {
                    // VideoPlayActivity gets the bare video name, without RECORD_DIR, plus the
                    // device name and channel string.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("devicename", deviceName);
                    bundle.putString("videopath", video.get(position).get(0));
                    bundle.putString("channel", video.get(position).get(1));
                    intent.putExtras(bundle);
                    intent.setClass(RecordVideosActivity.this,
                            VideoPlayActivity.class);
                    startActivity(intent);
                } else
                {
                    // Toggles membership; Integer.valueOf makes remove(Object) drop the value
                    // rather than the element at that index.
                    if (!videoIDList.contains(position))
                    {
                        videoIDList.add(position);
                    } else if (videoIDList.contains(position))
                    {
                        videoIDList.remove(Integer.valueOf(position));
                    }
                    videosAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id)
            {
                // Copied into a final local so the dialog listener can read it later.
                final int pos = position;
                new AlertDialog.Builder(RecordVideosActivity.this).setTitle(
                        R.string.delete).setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                String delFilePath = video.get(pos).get(0);
                                if (db != null)
                                {
                                    // The device name is escaped and inlined into the SQL, while
                                    // the file name is bound as a parameter.
                                    String devName = AppUtil.sqliteEscape(deviceName);
                                    String delSql = "delete from videos where devicename='"
                                            + devName
                                            + "' AND videoname=?";
                                    db.execSQL(delSql, new Object[] { delFilePath });
                                }
                                File delFile = new File(RECORD_DIR
                                        + delFilePath);
                                if (delFile.exists())
                                    delFile.delete();

                                // Removing an entry shifts every later position down by one, so
                                // stored selections would point at other rows; the selection is
                                // therefore cleared.
                                video.remove(pos);
                                videoIDList.clear();
                                videosAdapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();

                return true;
            }
        });
        setHeadListener();
    }

    /**
     * Holds the activity through a weak reference so a queued message does not keep a finished
     * activity alive. If the activity is gone, it writes a crash marker and drops the message.
     */
    static class ProcessHandler extends Handler
    {
        WeakReference<RecordVideosActivity> mWeakReference;

        public ProcessHandler(RecordVideosActivity recordVideosActivity)
        {
            mWeakReference = new WeakReference<RecordVideosActivity>(recordVideosActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (mWeakReference != null)
            {
                RecordVideosActivity mRecordVideosActivity = mWeakReference.get();
                if (mRecordVideosActivity == null)
                {
                    CrashHandler.saveCrashInfo2File("RecordVideosActivity-888");
                    return;
                } else
                {
                    switch (msg.what)
                    {
                        // 800 is posted by the "ALL" delete thread once the files and rows are
                        // gone. The list is emptied and refreshed here, on the main thread.
                        case 800:
                            mRecordVideosActivity.video.clear();
                            mRecordVideosActivity.dataStateChanged();
                            break;

                        default:
                            break;
                    }
                }
            } else
            {
                CrashHandler.saveCrashInfo2File("RecordVideosActivity-889");
                return;
            }
        }
    }

    @Override
    protected void onResume()
    {
        // Registers with the application's activity list on each resume; onDestroy removes it.
        application.addActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        application.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Left head button finishes the activity; the right one toggles edit mode. Its label view is
     * kept in textView so the clear dialog can reset it.
     */
    private void setHeadListener()
    {
        HeadLayout mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.undo, R.string.menu_record_title,
                R.string.edit);
        textView = mHead.next_tv;
        mHead.undo_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mHead.next_layout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Leaving edit mode clears the selection; notifyDataSetInvalidated rebuilds the
                // rows so the checkboxes appear or disappear.
                isEdit = !isEdit;
                if (isEdit)
                {
                    textView.setText(getString(R.string.cancel));
                    videoEditBar.setVisibility(View.VISIBLE);
                } else
                {
                    textView.setText(getString(R.string.edit));
                    videoEditBar.setVisibility(View.GONE);
                    videoIDList.clear();
                }
                videosAdapter.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Reads the outer fields directly; every position is an index into `video`.
     */
    class RecordVideosAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Context mContext;

        public RecordVideosAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            loadVideos();
        }

        @Override
        public int getCount()
        {
            return video.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final int pos = position;
            ViewHolder holder;
            // A new row inflates the layout and caches its views in a ViewHolder; a recycled row
            // reuses the holder from its tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.record_videos_list,
                        null);
                holder = new ViewHolder();
                holder.pathText = (TextView) convertView.findViewById(R.id.video_name);
                holder.channelText = (TextView) convertView.findViewById(R.id.video_channel);
                holder.deviceText = (TextView) convertView.findViewById(R.id.video_device);
                holder.checkSelect = (CheckBox) convertView.findViewById(R.id.multiple_checkbox);
                holder.checkSelect.setChecked(false);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.pathText.setText(video.get(position).get(0));
            // Shows the channel label followed by the channel text, e.g. the label then "2".
            holder.channelText.setText(getString(R.string.channel)
                    + video.get(position).get(1));
            holder.deviceText.setText(deviceName);

            // At this point a recycled row still carries the listener of its previous position,
            // but with an empty selection that listener's remove branch finds nothing to remove.
            if (videoIDList.size() == 0)
            {
                holder.checkSelect.setChecked(false);
            }

            // Replaced on every bind so the listener captures this row's pos. The setChecked call
            // below then fires it, and because it adds only absent positions and removes only
            // present ones, that call leaves videoIDList unchanged.
            holder.checkSelect
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked)
                        {
                            if (isChecked)
                            {
                                if (!videoIDList.contains(pos))
                                {
                                    videoIDList.add(pos);
                                }
                            } else
                            {
                                if (videoIDList.contains(pos))
                                {
                                    videoIDList.remove(Integer.valueOf(pos));
                                }
                            }
                        }
                    });

            // Checkboxes are shown only in edit mode.
            if (isEdit)
                holder.checkSelect.setVisibility(View.VISIBLE);
            else
                holder.checkSelect.setVisibility(View.GONE);

            holder.checkSelect.setChecked(videoIDList.contains(pos));
            return convertView;
        }

        /**
         * Sets up the database path first if it is unset. It then reads every video of the escaped
         * device name; a null or empty cursor shows the no-file toast and leaves `video` empty.
         */
        private void loadVideos()
        {
            if (ApplicationAttr.getEyehomedbdir() == null
                    || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase(""))
            {
                AppUtil.initDBPath(mContext);
            }
            String devName = AppUtil.sqliteEscape(deviceName);
            String videosSql = "select channel,videoname from videos where devicename='"
                    + devName + "'";
            DBhelper helper = DBhelper.getInstance(RecordVideosActivity.this);
            db = helper.getSqlDB();
            Cursor cur = db.rawQuery(videosSql, null);
            if (cur == null)
            {
                Toast.makeText(RecordVideosActivity.this,
                        getString(R.string.novideofile), Toast.LENGTH_SHORT)
                        .show();
                return;
            } else if (cur.getCount() == 0)
            {
                Toast.makeText(RecordVideosActivity.this,
                        getString(R.string.novideofile), Toast.LENGTH_SHORT)
                        .show();
                cur.close();
                return;
            }

            while (cur.moveToNext())
            {
                List<String> videoInfo = new LinkedList<String>();
                // The integer channel becomes text, e.g. 3 becomes "3", stored after the name to
                // match the [name, channel] order.
                String channelStr = String.valueOf(cur.getInt(0));
                String videonameStr = cur.getString(1);
                videoInfo.add(videonameStr);
                videoInfo.add(channelStr);
                video.add(videoInfo);
            }
            cur.close();
            notifyDataSetChanged();
        }

        private boolean isFileExist(String fileName)
        {
            String file = RECORD_DIR + fileName;
            return new File(file).exists();
        }

        /**
         * The deviceName parameter shadows the field; the name is escaped and inlined, and the
         * file name is bound as a parameter.
         */
        private void deleteVideoDB(String deviceName, String fileName)
        {
            if (db != null)
            {
                String devName = AppUtil.sqliteEscape(deviceName);
                String delSql = "delete from videos where devicename='"
                        + devName + "' AND videoname=?";
                db.execSQL(delSql, new Object[] { fileName });
            }
        }

        /**
         * "PART" deletes the selected positions synchronously on the caller's thread; "ALL" hands
         * every entry to a worker thread. Any other value does nothing.
         */
        private void deleteVideoFile(String count)
        {
            File delFile = null;
            if ("PART".equals(count))
            {
                int size = videoIDList.size();
                if (size > 0)
                {
                    int[] pos = new int[size];
                    int i = 0;
                    for (Integer it : videoIDList)
                    {
                        pos[i] = it;
                        i++;
                    }
                    // Ascending order lets the loop below walk from the highest position down.
                    // With a selection of [4, 1, 2], the sort gives [1, 2, 4], and the loop
                    // removes 4, then 2, then 1, so each index still names its original row.
                    AppUtil.BubbleSort(pos);
                    // Remove from the highest position down so earlier removals don't shift later ones
                    for (int k = pos.length-1; k >=0; k--)
                    {
                        int selectedLocation;
                        selectedLocation = pos[k];

                        String delFilePath = video.get(selectedLocation).get(0);
                        deleteVideoDB(deviceName, delFilePath);
                        String delFilePathDIR = RECORD_DIR + delFilePath;
                        delFile = new File(delFilePathDIR);
                        if (delFile.exists())
                            delFile.delete();
                        video.remove(selectedLocation);
                    }
                }
                // The positions just removed no longer exist, so the selection is emptied.
                videoIDList.clear();
            } else if ("ALL".equals(count))
            {
                final List<List<String>> videoCopy = new ArrayList<List<String>>(video);
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Runs off the UI thread and reads a copy of video taken on the UI thread;
                        // the database row and the file are removed for each entry.
                        Iterator<List<String>> it = videoCopy.iterator();
                        while (it.hasNext())
                        {
                            String delFilePath = it.next().get(0);
                            deleteVideoDB(deviceName, delFilePath);
                            String delFilePathDIR = RECORD_DIR + delFilePath;
                            File delFile = new File(delFilePathDIR);
                            if (delFile.exists())
                                delFile.delete();
                        }
                        // With no handler nothing is posted, and `video` keeps its entries until
                        // the activity reloads.
                        if (mHandler != null)
                        {
                            mHandler.sendEmptyMessage(800);
                        }
                    }
                }.start();
            }
        }

        /**
         * Row views cached per inflated layout to avoid repeated findViewById calls.
         */
        class ViewHolder
        {
            TextView pathText;
            TextView channelText;
            TextView deviceText;
            CheckBox checkSelect;
        }
    }

    /**
     * Called by ProcessHandler after `video` is cleared so the list redraws empty.
     */
    private void dataStateChanged()
    {
        videosAdapter.notifyDataSetChanged();
    }
}

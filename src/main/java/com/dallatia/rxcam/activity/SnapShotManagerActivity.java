/*
 * A fragment that lists one row per device found in the images table, each with a thumbnail of one
 * of its images and the device's image count. On each resume, imagesDevices rebuilds three arrays
 * that share an index: imagesLocation holds device names, imagesName an image file, and
 * imagesCount a count. The adapter is then created or refreshed. Tapping a row opens
 * AsyncSnapShotGridActivity for that device, and the head's left button opens the side menu owned
 * by MainActivity. listView is found in onActivityCreated, which runs before the onResume that
 * attaches the adapter.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.util.Arrays;

public class SnapShotManagerActivity extends AppBaseFragment
{
    private ResideMenu resideMenu;
    private View parentView;
    /**
     * Device names from the last load; null when the table is empty or unreadable, and the adapter
     * then reports zero rows.
     */
    private String imagesLocation[] = null;
    /**
     * Initial size of 32, filled by index in imagesDevices, which grows these arrays when more
     * device groups are found.
     */
    private String imagesName[] = new String[32];
    /**
     * imagesName and imagesCount only grow. Slots beyond imagesLocation.length may hold values
     * from an earlier load, but the adapter never reads them.
     */
    private int imagesCount[] = new int[32];
    private SnapshotInfoAdapter snapshotInfoAdapter = null;
    private ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Reuses the recordmanager layout for its list and head.
        parentView = inflater.inflate(R.layout.recordmanager, container, false);
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHeadListener();

        listView = (ListView) parentView.findViewById(R.id.recordmainlistview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int groupPosition, long arg3)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Passes the device name at the tapped row to the grid screen.
                bundle.putString("devicename", imagesLocation[groupPosition]);
                intent.setClass(getActivity(), AsyncSnapShotGridActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    private void setHeadListener()
    {
        HeadLayout mHead = (HeadLayout) parentView.findViewById(R.id.remoteplayback_head);
        // A 0 for the third resource leaves the right side of the head without a title.
        mHead.setTitle(R.string.home, R.string.menu_images_title, 0);
        mHead.undo_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The background is made transparent while the menu opens and is then set back to
                // the selector.
                v.setBackgroundResource(R.color.transparent);
                if (resideMenu == null)
                {
                    // Looked up lazily from the host activity, which must be a MainActivity for
                    // this cast to succeed.
                    resideMenu = ((MainActivity) getActivity()).getResideMenu();
                }
                resideMenu.openMenu(R.drawable.menu_image);
                v.setBackgroundResource(R.drawable.title_button_layout_selector);
            }
        });

    }

    /**
     * GROUP BY devicename yields one row per device, and imagename comes from some image in that
     * group. A second count query per device then fills imagesCount. With 40 devices, both arrays
     * grow from 32 to 40 slots.
     */
    private String[] imagesDevices()
    {
        String[] names = null;
        if (ApplicationAttr.getEyehomedbdir() == null
                || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase(""))
            AppUtil.initDBPath(getActivity());
        DBhelper helper = DBhelper.getInstance(getActivity());
        SQLiteDatabase db = helper.getSqlDB();
        if (db != null)
        {
            String querySQL = "select devicename,imagename from images group by devicename";
            Cursor cur = db.rawQuery(querySQL, null);
            if (cur != null)
            {
                if (cur.getCount() != 0)
                {
                    names = new String[cur.getCount()];
                    if (imagesName.length < names.length)
                    {
                        imagesName = Arrays.copyOf(imagesName, names.length);
                        imagesCount = Arrays.copyOf(imagesCount, names.length);
                    }
                    int dn = cur.getColumnIndex("devicename");
                    int imgname = cur.getColumnIndex("imagename");
                    String queryCountSQL = "select count(*) from images where devicename='";

                    String devName = null;
                    Cursor countsCur = null;
                    for (int i = 0; i < names.length; i++)
                    {
                        if (cur.moveToNext())
                        {
                            names[i] = cur.getString(dn);
                            imagesName[i] = cur.getString(imgname);
                            devName = AppUtil.sqliteEscape(names[i]);
                            countsCur = db.rawQuery(queryCountSQL + devName + "'", null);
                            // count(*) returns a single row; its value is stored when positive,
                            // and an empty cursor stores 0.
                            if (countsCur != null && countsCur.getCount() > 0)
                            {
                                countsCur.moveToNext();
                                int count = countsCur.getInt(0);
                                if (count > 0)
                                    imagesCount[i] = count;
                            } else
                                imagesCount[i] = 0;
                            if (countsCur != null)
                                countsCur.close();
                        }
                    }
                    cur.close();
                } else
                {
                    cur.close();
                }
            }
        }
        return names;
    }

    @Override
    public void onResume()
    {
        // Reloaded on every resume. The adapter is created only once a load returns names; later
        // resumes only notify it.
        imagesLocation = imagesDevices();
        if (snapshotInfoAdapter == null && imagesLocation != null)
        {
            snapshotInfoAdapter = new SnapshotInfoAdapter(getActivity());
            listView.setAdapter(snapshotInfoAdapter);
        } else if (snapshotInfoAdapter != null)
        {

            snapshotInfoAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    class SnapshotInfoAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        SnapshotInfoAdapter(Context ctx)
        {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount()
        {
            // Row count follows imagesLocation, so a null load shows an empty list.
            return imagesLocation != null ? imagesLocation.length : 0;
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
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.image_info, null);
                holder = new ViewHolder();
                holder.infoIMG = (ImageView) convertView
                        .findViewById(R.id.info_img);
                holder.infoNameText = (TextView) convertView
                        .findViewById(R.id.info_name_text);
                holder.infoCountText = (TextView) convertView
                        .findViewById(R.id.info_counts_text);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // Decodes the full image, then extractThumbnail scales it to 80 by 80 and recycles the
            // source bitmap. When decoding returns null, the ImageView is left as it is.
            Bitmap bit = BitmapFactory.decodeFile(ApplicationAttr.SnapshotImageDir
                    + imagesName[position]);
            if (bit != null)
            {
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bit, 80, 80,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                holder.infoIMG.setImageBitmap(thumb);
            }
            holder.infoNameText.setText(imagesLocation[position]);
            // Shows the count, a space, then the images label.
            holder.infoCountText.setText(String.valueOf(imagesCount[position])
                    + " " + getString(R.string.images));
            return convertView;
        }

        class ViewHolder
        {
            ImageView infoIMG;
            TextView infoNameText;
            TextView infoCountText;
        }
    }

    @Override
    public void onDestroy()
    {
        // Drops the menu reference so it is looked up again if the fragment is recreated.
        resideMenu = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

}

package com.dallatia.rxcam.activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.quasalin.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view fragment holding the PTZ control listener and the popup of per-window record shortcut
 * buttons.
 */
public class LiveActivity extends AppBaseFragment {

    private LayoutEffectManager mLayoutEffectManager;
    private DevicesManager devManager;

    /**
     * This speed is sent with every zoom, focus and iris command, and it stays 0 unless assigned
     * elsewhere.
     */
    private int ptzSpeed = 0;
    private int currPosition = 0;

    private int currPageIndex;
    private PTZController ptzController;
    private ArrayList<PlayVideoData> mPlayVideoDataList;

    /* 所有录像按键布局控件 */
    private LinearLayout recordLayoutTwo, recordLayoutThree, recordLayoutFour;
    private LinearLayout record_view1_layout, record_view2_layout, record_view3_layout, record_view4_layout, record_view5_layout,
            record_view6_layout, record_view7_layout, record_view8_layout, record_view9_layout, record_view10_layout,
            record_view11_layout, record_view12_layout, record_view13_layout, record_view14_layout, record_view15_layout,
            record_view16_layout;
    /* 录像快捷按键列表 */
    private List<LinearLayout> recordList;

    /* 所有录像按键控件 */
    private ImageView record_view1, record_view2, record_view3, record_view4, record_view5, record_view6, record_view7, record_view8,
            record_view9, record_view10, record_view11, record_view12, record_view13, record_view14, record_view15, record_view16,
            record_all_view;

    class RecordData {
        public ImageView imageView;
        /**
         * -1 marks a button not yet bound to a window position.
         */
        public int position = -1;

        public RecordData(ImageView v) {
            imageView = v;
        }
    }

    /* 录像快捷按键列表 */
    private List<RecordData> recordBtnList;

    /* 关闭 */
    private Button liveRecordHideBtnButton;

    /**
     * 云台的监听器的方封装的回调类
     */
    class PTZCloudListener implements RepeatingImageButton.RepeatListener {

        @Override
        public void onRepeat(ImageView v, boolean bCancel) {
            // currPosition must be a valid index into mPlayVideoDataList, otherwise get() throws
            // before any check runs.
            PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);

            // Only in landscape, and only when the press ends, the pressed icon is hidden after a
            // delay. In portrait the icons stay as they are.
            if (bCancel && isOrientationLand()) {
                mLayoutEffectManager.delayTimeAndHideIcon(v);
            }

            // An unused window sends no PTZ command.
            if (playVideoData.isUsed()) {
                int devId = playVideoData.getDvrId();
                /* 获取设备 */
                EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(devId);

                // The device's own dvrId is used for the lens commands. The window's dvrId is only
                // used to look the device up.
                int dvrId = dev.getDvrId();
                int channel = playVideoData.getChannel();
                int operate = 0;
                // The controller gets operate 0 while the button is pressed or repeating, and 1
                // when the press is cancelled or released. The same value is used for every
                // direction and lens command.
                if (bCancel) {
                    operate = 1;
                }

                // Any view id not listed below falls through and sends nothing.
                if (v.getId() == R.id.cloud_arrow_up_btn) {
                    /* 向上 */
                    dir_up(operate);

                } else if (v.getId() == R.id.cloud_arrow_down_btn) {
                    /* 向下 */
                    dir_down(operate);

                } else if (v.getId() == R.id.cloud_arrow_left_btn) {
                    /* 向左 */
                    dir_left(operate);

                } else if (v.getId() == R.id.cloud_arrow_right_btn) {
                    /* 向右 */
                    dir_right(operate);

                } else if (v.getId() == R.id.cloudscalefocus_near_btn) {
                    /* 伸远倍率 */
                    ptzController.cameraZoomin(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudscalefocus_far_btn) {
                    /* 收近倍率 */
                    ptzController.cameraZoomout(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudfocus_near_btn) {
                    /* 近焦距 */
                    ptzController.cameraFocusNear(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudfocus_far_btn) {
                    /* 远焦距 */
                    ptzController.cameraFocusFar(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudaperture_on_btn) {
                    /* 光圈关 */
                    ptzController.cameraIrisClose(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudaperture_off_btn) {
                    /* 光圈开 */
                    ptzController.cameraIrisOpen(dvrId, channel, ptzSpeed, operate);

                }
            }
        }

    }

    /**
     * 播放录像大弹出菜单类
     */
    class PlayRecordPopupWindow {
        private LinearLayout mViewRecordLayout;
        private int leftMargin;
        private int topMargin;
        private final String TAG = PlayRecordPopupWindow.class.getSimpleName();
        private PopupWindow popupWindow;
        private View recordToolView;

        /**
         * This calls getActivity(), so it must run while the fragment is attached. initViews fills
         * recordBtnList and recordList, so both lists must already exist.
         */
        public PlayRecordPopupWindow() {
            //实例化弹出框
            recordToolView = ((LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.live_record_tool, null);
            initViews();
            popupWindow = new PopupWindow(recordToolView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Not focusable and not outside-touchable, so touches outside still reach the live
            // view. The popup closes only through the hide button or hideWindow().
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            /* 设置PopupWindow弹出窗体可点击 */
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        public void showWindow(View parent) {
            // An UNSPECIFIED spec with size 0 lets the layout measure itself at its wrap_content
            // size.
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            mViewRecordLayout.measure(width, height);// 通知控件根据布局文件的参数自己测量自己占用的宽高。wrapcontent
            leftMargin = 0;
            // The measured height is stored as a negative offset. For example, a 120 px tall
            // layout gives -120.
            topMargin = -mViewRecordLayout.getMeasuredHeight();
            // Anchored to the parent's bottom-left corner with a zero vertical offset.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
        }

        /**
         * Does nothing if the popup is not showing.
         */
        public void hideWindow() {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /* 初始化按键组建 */
        private void initViews() {
            mViewRecordLayout = (LinearLayout) recordToolView
                    .findViewById(R.id.play_record_popupwindow);
            recordLayoutTwo = (LinearLayout) recordToolView
                    .findViewById(R.id.record_layout_two);
            recordLayoutThree = (LinearLayout) recordToolView
                    .findViewById(R.id.record_layout_three);
            recordLayoutFour = (LinearLayout) recordToolView
                    .findViewById(R.id.record_layout_four);

            // The all-record view is looked up as an ImageButton but kept in an ImageView field.
            record_all_view = (ImageButton) recordToolView.findViewById(R.id.live_record_all_btn);
            record_all_view.setOnClickListener(recordOnClickListener);
            record_view1 = (ImageView) recordToolView.findViewById(R.id.live_record_view1_btn);
            // This tag is the zero-based button index that the click handler adds to
            // currPageIndex.
            record_view1.setTag(0);
            record_view1.setOnClickListener(recordOnClickListener);
            record_view1_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view1_btn_layout);
            // recordBtnList and recordList are filled in the same order, so index i in both lists
            // matches the button tagged i.
            recordBtnList.add(new RecordData(record_view1));
            recordList.add(record_view1_layout);

            record_view2 = (ImageView) recordToolView.findViewById(R.id.live_record_view2_btn);
            record_view2.setTag(1);
            record_view2.setOnClickListener(recordOnClickListener);
            record_view2_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view2_btn_layout);
            recordBtnList.add(new RecordData(record_view2));
            recordList.add(record_view2_layout);

            record_view3 = (ImageView) recordToolView.findViewById(R.id.live_record_view3_btn);
            record_view3.setTag(2);
            record_view3.setOnClickListener(recordOnClickListener);
            record_view3_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view3_btn_layout);
            recordBtnList.add(new RecordData(record_view3));
            recordList.add(record_view3_layout);

            record_view4 = (ImageView) recordToolView.findViewById(R.id.live_record_view4_btn);
            record_view4.setTag(3);
            record_view4.setOnClickListener(recordOnClickListener);
            record_view4_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view4_btn_layout);
            recordBtnList.add(new RecordData(record_view4));
            recordList.add(record_view4_layout);

            record_view5 = (ImageView) recordToolView.findViewById(R.id.live_record_view5_btn);
            record_view5.setTag(4);
            record_view5.setOnClickListener(recordOnClickListener);
            record_view5_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view5_btn_layout);
            recordBtnList.add(new RecordData(record_view5));
            recordList.add(record_view5_layout);

            record_view6 = (ImageView) recordToolView.findViewById(R.id.live_record_view6_btn);
            record_view6.setTag(5);
            record_view6.setOnClickListener(recordOnClickListener);
            record_view6_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view6_btn_layout);
            recordBtnList.add(new RecordData(record_view6));
            recordList.add(record_view6_layout);

            record_view7 = (ImageView) recordToolView.findViewById(R.id.live_record_view7_btn);
            record_view7.setTag(6);
            record_view7.setOnClickListener(recordOnClickListener);
            record_view7_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view7_btn_layout);
            recordBtnList.add(new RecordData(record_view7));
            recordList.add(record_view7_layout);

            record_view8 = (ImageView) recordToolView.findViewById(R.id.live_record_view8_btn);
            record_view8.setTag(7);
            record_view8.setOnClickListener(recordOnClickListener);
            record_view8_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view8_btn_layout);
            recordBtnList.add(new RecordData(record_view8));
            recordList.add(record_view8_layout);

            record_view9 = (ImageView) recordToolView.findViewById(R.id.live_record_view9_btn);
            record_view9.setTag(8);
            record_view9.setOnClickListener(recordOnClickListener);
            record_view9_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view9_btn_layout);
            recordBtnList.add(new RecordData(record_view9));
            recordList.add(record_view9_layout);

            record_view10 = (ImageView) recordToolView.findViewById(R.id.live_record_view10_btn);
            record_view10.setTag(9);
            record_view10.setOnClickListener(recordOnClickListener);
            record_view10_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view10_btn_layout);
            recordBtnList.add(new RecordData(record_view10));
            recordList.add(record_view10_layout);

            record_view11 = (ImageView) recordToolView.findViewById(R.id.live_record_view11_btn);
            record_view11.setTag(10);
            record_view11.setOnClickListener(recordOnClickListener);
            record_view11_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view11_btn_layout);
            recordBtnList.add(new RecordData(record_view11));
            recordList.add(record_view11_layout);

            record_view12 = (ImageView) recordToolView.findViewById(R.id.live_record_view12_btn);
            record_view12.setTag(11);
            record_view12.setOnClickListener(recordOnClickListener);
            record_view12_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view12_btn_layout);
            recordBtnList.add(new RecordData(record_view12));
            recordList.add(record_view12_layout);

            record_view13 = (ImageView) recordToolView.findViewById(R.id.live_record_view13_btn);
            record_view13.setTag(12);
            record_view13.setOnClickListener(recordOnClickListener);
            record_view13_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view13_btn_layout);
            recordBtnList.add(new RecordData(record_view13));
            recordList.add(record_view13_layout);

            record_view14 = (ImageView) recordToolView.findViewById(R.id.live_record_view14_btn);
            record_view14.setTag(13);
            record_view14.setOnClickListener(recordOnClickListener);
            record_view14_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view14_btn_layout);
            recordBtnList.add(new RecordData(record_view14));
            recordList.add(record_view14_layout);

            record_view15 = (ImageView) recordToolView.findViewById(R.id.live_record_view15_btn);
            record_view15.setTag(14);
            record_view15.setOnClickListener(recordOnClickListener);
            record_view15_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view15_btn_layout);
            recordBtnList.add(new RecordData(record_view15));
            recordList.add(record_view15_layout);

            record_view16 = (ImageView) recordToolView.findViewById(R.id.live_record_view16_btn);
            record_view16.setTag(15);
            record_view16.setOnClickListener(recordOnClickListener);
            record_view16_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view16_btn_layout);
            recordBtnList.add(new RecordData(record_view16));
            recordList.add(record_view16_layout);

            liveRecordHideBtnButton = (Button) recordToolView.findViewById(R.id.live_record_hide_btn);
            liveRecordHideBtnButton.setOnClickListener(recordOnClickListener);
        }

        View.OnClickListener recordOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide only dismisses the popup. It does not change any record state.
                if (v.getId() == R.id.live_record_hide_btn) {
                    /* 隐藏 */
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else if (v.getId() == R.id.live_record_all_btn) {
                    /* 点击全部录像按键，更改所有窗口录像状态 */
                    changeALLRecordState();
                } else if (v.getTag() != null) {
                    // A tag that is not an Integer throws ClassCastException here; it is caught
                    // and logged, and the click then does nothing.
                    try {
                        // Tags 0 to 15 are page-relative button indexes, so the page offset is
                        // added to get the window index. For example, tag 3 with currPageIndex 4
                        // toggles window 7.
                        int position = (Integer) v.getTag();
                        changeRecordState(position + currPageIndex, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }
    }

}

/*
 * Runs the screen that adds a new device or edits a stored one. It validates the form, writes the
 * device row to dvr_usr and one channelinfo row per channel, then starts a background login
 * through the devices manager. Login outcomes arrive as messages on ProcessHandler, which updates
 * the status text, logs the device out after credential or permission failures, and on success
 * fills in the channel count and may leave the screen. mCurrDevice is the device being logged in,
 * and mOldEyeHomeDevice is a snapshot of the last stored values that saves compare against.
 * isFromDevice switches a save from insert to update, and after a first insert later saves update
 * that same row. The manager holds this screen's handler only between onResume and onStop.
 */
package com.dallatia.rxcam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.lang.ref.WeakReference;

public class DeviceAddActivity extends AppBaseActivity {
    private static final String TAG = DeviceAddActivity.class.getSimpleName();
    /**
     * Compared against the result code, not the request code, in onActivityResult; a child
     * returning this code must put the new password under "passwd" and the device name under
     * "devicename".
     */
    public final int UPDATE_PASSWORD = 200;
    private DBhelper mDBhelper;
    DevicesManager mDevManager;
    private ImageButton mDdnsidOpenCameraBut;
    private ImageButton mPushIdOpenCameraBut;
    private ImageButton mIPOpenCameraBut;
    private TextView mDevConnStatusText;
    private TableRow mLoginModeRow;
    private TableRow mLoginAddressRow;
    private TableRow mLoginPushIDRow;
    private TableRow mLoginPushIdRow;
    private TableRow mLoginPortRow;
    /**
     * Database row id of the device. initDeviceInfo sets it for a stored device and getDeviceDBid
     * sets it after an insert. progressLoginSuccessful uses it to ask SCDevice for the channel
     * count.
     */
    private int mCurrDvrId;
    /**
     * isPasswordChanged and onPasswordChanging are cleared by onActivityResult. toLivePlayPage is
     * set by doSaveDevice and cleared on every activity result, and it decides whether a
     * successful login closes the screen.
     */
    private boolean isPasswordChanged;
    private boolean onPasswordChanging;
    private boolean toLivePlayPage;
    /**
     * True while editing a stored row. saveDeviceInfo also sets it after inserting, so pressing
     * save again updates the row it just wrote instead of inserting a duplicate.
     */
    private boolean isFromDevice = false;
    private EyeHomeDevice mCurrDevice;
    /**
     * Holds the name, channel count, id and push id as last stored. The IP, port, DDNS id and
     * credentials are copied only in initDeviceInfo. saveDeviceInfo compares against it to decide
     * whether to check for a duplicate name, rebuild channel rows, and keep or drop favorites.
     */
    private EyeHomeDevice mOldEyeHomeDevice;
    private SmartPushManager smartPushManager;
    /* 设备列表 */
    private EditText mDeviceNameText;  // 设备名称
    private EditText mDeviceDDNSidText; // 设备DDNS_ID
    private EditText mDevicePushIdText; // 设备手机推送ID
    private EditText mDeviceIPText; // 设备IP
    private EditText mDevicePortText; // 设备端口
    private EditText mUsrNameText;// 用户名
    private EditText mUsrPasswordText; // 用户密码
    private EditText mChnumText; // 通道数
    private boolean isDDNSMode = false; // 登录模式:true使用DDNSID,否则使用IP

    /**
     * These values are copied from the form by checkDataCorrect and read by saveDeviceInfo. They
     * hold the last validated input, so a field from the mode not in use keeps whatever it held
     * before.
     */
    private String mDeviceName = "";
    private Spinner mLoginModeSpinner = null;
    private String mDeviceIP = "";
    private int mDevicePort = 0;
    private String mUsrName = "";
    private String mUsrPassword = "";
    private String mDeviceDDNSID;
    private String mDevicePushID;
    private int mChnum = 0;

    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;


    private SCDevice mSCDevice;

    private ProgressDialog mWaitDialog;

    /**
     * Created in onCreate and set to null in onDestroy. Every background thread here checks it for
     * null before posting, so a result that arrives after destruction is dropped.
     */
    Handler mLocalHandler = null;
    /**
     * Read from the "devices_count" preferences. It builds the suggested name: a stored count of 2
     * gives the default name followed by 3.
     */
    private int mDevicesCount = 0;
    /**
     * Set when the "source" extra is true. A successful login then returns result code 300 to the
     * caller instead of sending the play-video broadcast.
     */
    private boolean isFromChannelSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deviceadd);

        // Both are shared instances, fetched once per activity instance.
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(this);
        }
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(this);
        }

        // initView must run before initDeviceInfo, because the latter writes into the views it
        // looks up.
        initView();
        mLocalHandler = new ProcessHandler(DeviceAddActivity.this);
        setHeadListener();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The snapshot must exist before initDeviceInfo copies the stored values into it.
        mOldEyeHomeDevice = new EyeHomeDevice();

        if (bundle != null) {
            //在通道设置里面增加设备，必须先保存设备信息
            isFromChannelSet = bundle.getBoolean("source", false);
            if (!isFromChannelSet) {
                //修改已有设备信息时
                isFromDevice = true;
                mDeviceName = bundle.getString("devicename");
                // For an edit, this replaces mCurrDevice with the stored device and fills every
                // field from it.
                initDeviceInfo(mDeviceName);
            }
        }

        mSCDevice = SCDevice.getInstance();
        mSCDevice.init();

        // A new device gets an empty object here. mCurrDevice must be non-null before any DDNS
        // text change reaches resetPortText, which writes the P2P type into it.
        if (!isFromDevice) {
            mCurrDevice = new EyeHomeDevice();
        }

        mDevManager.setPlayHandler(null);

    }

    @Override
    protected void onResume() {
        //注册推送
        if (smartPushManager == null) {
            smartPushManager = SmartPushManager.getInstance(this);
        }
        // Matched by removeActivity in onDestroy.
        application.addActivity(this);
        // Paired with the null set in onStop, so the manager holds this handler only while the
        // screen is started.
        mDevManager.setAddDevHandler(mLocalHandler);
        super.onResume();
    }

    @Override
    protected void onStop() {
        mDevManager.setAddDevHandler(null);
        super.onStop();
    }


    /**
     * Decides whether the port row is shown for the DDNS id being typed. An id shorter than two
     * characters shows the row and leaves the P2P type alone; typing "A", for example, returns
     * early. Otherwise AppUtil.checkDDNSIDType classifies the id: types 0 and 2 hide the row and
     * clear the port, and any other type shows it. The type is stored in mCurrDevice, where
     * loginDevice and checkDataCorrect read it. Text changes only on a visibility change, so
     * further typing does not overwrite a port the user entered.
     */
    private void resetPortText(String ddnsid) {
        if (ddnsid.equals("") || ddnsid.length() < 2) {
            if (mLoginPortRow.getVisibility() == View.GONE) {
                // When editing, the port loaded from the database is kept instead of the 6001
                // default.
                if (!isFromDevice) {
                    mDevicePortText.setText("6001");
                }
                mLoginPortRow.setVisibility(View.VISIBLE);
            }
            return;
        }
        int type = AppUtil.checkDDNSIDType(ddnsid);
        if (type == 0 || type == 2) {
            if (mLoginPortRow.getVisibility() == View.VISIBLE) {
                mDevicePortText.setText("");
                mLoginPortRow.setVisibility(View.GONE);
            }
        } else {
            if (mLoginPortRow.getVisibility() == View.GONE) {
                if (!isFromDevice) {
                    mDevicePortText.setText("6001");
                }
                mLoginPortRow.setVisibility(View.VISIBLE);
            }
        }
        mCurrDevice.setP2pType(type);
    }

    /**
     * Shared by the three scan buttons. The scan_id extra tells onActivityResult which field
     * receives the decoded text: 10001 the IP, 10002 the DDNS id, 10003 the push id. Any other
     * button id sends no scan_id.
     */
    View.OnClickListener openCameraButListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DeviceAddActivity.this, CaptureActivity.class);
            switch (v.getId()) {
                case R.id.ddns_id_opencamerabut:
                    intent.putExtra("scan_id", 10002);
                    break;
                case R.id.ip_opencamerabut:
                    intent.putExtra("scan_id", 10001);
                    break;
                case R.id.push_id_opencamerabut:
                    intent.putExtra("scan_id", 10003);
                    break;

            }
            //返回的时候给设备赋值
            startActivityForResult(intent, 100);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first two branches read extras from data, so they need the child to return a
        // non-null intent. onActivityResult ignores the request code and branches on the result
        // code alone.
        if (RESULT_OK == resultCode) {
            // Relies on the scan activity sending back the same scan_id it was started with; a
            // missing value gives 0, which fills no field.
            int scanIdType = data.getIntExtra("scan_id", 0);
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("decode_content");
            if (scanIdType == 10001) {
                mDeviceIPText.setText(scanResult);
            } else if (scanIdType == 10002) {
                // Setting the DDNS text fires its TextWatcher, so resetPortText reruns for the
                // scanned id.
                mDeviceDDNSidText.setText(scanResult);
            } else if (scanIdType == 10003) {
                mDevicePushIdText.setText(scanResult);
            }
        } else if (UPDATE_PASSWORD == resultCode) {
            Bundle extras = data.getExtras();
            String password = extras.getString("passwd");
            String deviceName = extras.getString("devicename");
            String strPwd = AppUtil.sqliteEscape(password);
            String strDevName = AppUtil.sqliteEscape(deviceName);
            // Saves the new password for the device's row, matched by its escaped name, then
            // applies it to the form and mCurrDevice before logging in again.
            mDBhelper.getSqlDB().execSQL("update dvr_usr set usrpwd='" + strPwd + "' where devicename='" + strDevName + "'");
            mUsrPasswordText.setText(password);
            mUsrPassword = password;
            mCurrDevice.setUsrPassword(password);
            isPasswordChanged = true;
            onPasswordChanging = false;
            loginDevice();
        } else {
            // Any other result while a password change was pending cancels that change.
            if (onPasswordChanging) {
                isPasswordChanged = false;
                onPasswordChanging = false;
            }
        }
        // The login started in the password branch reports its success later on the main thread.
        // By then this flag is false, so that login does not close the screen.
        toLivePlayPage = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setHeadListener() {
        HeadLayout mHead = (HeadLayout) findViewById(R.id.deviceadd_head);
        mHead.setTitle(R.string.undo, R.string.menu_device_title, R.string.save);
        // The left header button leaves without saving; the right one saves and logs in.
        mHead.undo_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceAddActivity.this.finish();
            }
        });
        mHead.next_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The status is reset before validation, so a rejected save still shows
                // disconnect.
                mDevConnStatusText.setText(R.string.disconnect);
                doSaveDevice();
            }
        });
    }

    /**
     * Logs in only when validation and the database write succeed. Setting toLivePlayPage first
     * makes a successful login close the screen.
     */
    private void doSaveDevice() {
        if (saveDeviceInfo() != -1) {
            toLivePlayPage = true;
            loginDevice();
        }
    }

    /**
     * Shows the DDNS row and hides the IP row. When an id is already typed, resetPortText decides
     * whether the port row shows; otherwise it is shown.
     */
    private void showDDNS() {
        mLoginModeRow.setVisibility(View.VISIBLE);
        mLoginAddressRow.setVisibility(View.GONE);
        if (mDeviceDDNSidText != null && !"".equals(mDeviceDDNSidText.getText().toString().trim())) {
            resetPortText(mDeviceDDNSidText.getText().toString().trim());
        } else {
            mLoginPortRow.setVisibility(View.VISIBLE);
        }
    }

    private void showDevIP() {
        mLoginModeRow.setVisibility(View.GONE);
        mLoginAddressRow.setVisibility(View.VISIBLE);
        mLoginPortRow.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);
        // Default name example: a stored count of 4 fills the name field with the default name
        // followed by 5. saveDeviceInfo raises the count only when the user keeps such a default.
        SharedPreferences sharedPreferences = DeviceAddActivity.this.getSharedPreferences("devices_count", Context.MODE_PRIVATE);
        mDevicesCount = sharedPreferences.getInt("count", 0);
        String devName = getString(R.string.dvr_def_name) + (mDevicesCount + 1);
        mDeviceNameText.setText(devName);

        mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
        mLoginModeSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.loginModeArray));
        mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
        mLoginModeSpinner.setSelection(0);
        mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is IP login and any other position is DDNS. isDDNSMode picks which
                // fields checkDataCorrect validates and which SQL saveDeviceInfo builds.
                if (position == 0) {
                    showDevIP();
                    isDDNSMode = false;
                } else {
                    showDDNS();
                    isDDNSMode = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLoginModeRow = (TableRow) findViewById(R.id.login_ddns_id_row);
        mLoginPushIdRow = (TableRow) findViewById(R.id.login_push_id_row);
        // mLoginPushIdRow and mLoginPushIDRow look up the same view id, so both refer to one row,
        // which stays hidden. checkDataCorrect still reads the push id text.
        mLoginPushIdRow.setVisibility(View.GONE);
        mLoginAddressRow = (TableRow) findViewById(R.id.dev_ip_text_row);
        mLoginPortRow = (TableRow) findViewById(R.id.dev_port_text_row);

        mDeviceDDNSidText = (EditText) findViewById(R.id.dev_ddns_id_text);
        // The port row is recalculated on every edit of the DDNS id, including text set by a scan
        // or by initDeviceInfo.
        mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ddnsid = s.toString();
                resetPortText(ddnsid);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLoginPushIDRow = (TableRow) findViewById(R.id.login_push_id_row);
        mDevicePushIdText = (EditText) findViewById(R.id.dev_push_id_text);
        mLoginPushIDRow.setVisibility(View.GONE);

        mDeviceIPText = (EditText) findViewById(R.id.dev_ip_text);
        mDevicePortText = (EditText) findViewById(R.id.dev_port_text);
        // The default is set before the watcher is attached, so it does not run the port check.
        mDevicePortText.setText("6001");
        mDevicePortText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only warns about ports over 65535. The hard check for the range 1025 to
                // 65535 is in checkDataCorrect. Input that parseInt cannot read, such as a value
                // past int range, also shows the warning.
                String port = s.toString();
                if (!port.equals("")) {
                    try {
                        int portValue = Integer.parseInt(port);
                        if (portValue > 65535) {
                            Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mUsrNameText = (EditText) findViewById(R.id.dev_username_text);
        // Suggested user name for a new device; initDeviceInfo overwrites it when editing.
        mUsrNameText.setText("Admin");
        mUsrPasswordText = (EditText) findViewById(R.id.dev_passwd_text);
        mChnumText = (EditText) findViewById(R.id.dev_chnum_text);
        mDevConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);
        mDdnsidOpenCameraBut = (ImageButton) findViewById(R.id.ddns_id_opencamerabut);
        mDdnsidOpenCameraBut.setOnClickListener(openCameraButListener);
        mPushIdOpenCameraBut = (ImageButton) findViewById(R.id.push_id_opencamerabut);
        mPushIdOpenCameraBut.setOnClickListener(openCameraButListener);
        mIPOpenCameraBut = (ImageButton) findViewById(R.id.ip_opencamerabut);
        mIPOpenCameraBut.setOnClickListener(openCameraButListener);

        // Cannot be cancelled by the user. Handler messages 602 (with the "close" flag), 605 and
        // 606 dismiss it, as does progressLoginSuccessful.
        mWaitDialog = new ProgressDialog(this);
        mWaitDialog.setMessage(getResources().getString(R.string.wait_check_passwd_right));
        mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitDialog.setCancelable(false);
        mWaitDialog.setCanceledOnTouchOutside(false);
    }


    private void loginDevice() {

        // The channel field is emptied and dimmed until a successful login writes the real count
        // and restores the normal color.
        mChnumText.setHint(R.string.eight);
        mChnumText.setText("");
        mChnumText.setTextColor(getResources().getColor(R.color.mainbg));

        // The two branches differ only in what counts as failure. In DDNS mode with P2P type 0,
        // only -1 from deviceLogin posts a failure; in every other case any negative result does.
        if (isDDNSMode && (mCurrDevice.getP2pType() == 0)) {
            new Thread() {
                public void run() {
                    // Sets the stop flag and polls once a second until an earlier login thread for
                    // this device reports it has stopped. The flag is then cleared so the new
                    // login is not stopped at once.
                    while (mCurrDevice.isLoginThreadRunning()) {//先通知关闭登录线程
                        mCurrDevice.setLoginThreadStop(true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    mCurrDevice.setLoginThreadStop(false);
                    // A failure posts message 602 with NetMsgLoginFail, which the handler shows as
                    // connect_fail when arg2 matches the current device.
                    if (mDevManager.deviceLogin(mCurrDevice) == -1) {
                        if (mLocalHandler != null) {
                            Message msg = mLocalHandler.obtainMessage();
                            msg.what = 602;
                            msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                            msg.arg2 = mCurrDevice.getDvrId();
                            mLocalHandler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        } else {
            new Thread() {
                public void run() {
                    while (mCurrDevice.isLoginThreadRunning()) { //先通知关闭登录线程
                        mCurrDevice.setLoginThreadStop(true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    mCurrDevice.setLoginThreadStop(false);
                    if (mDevManager.deviceLogin(mCurrDevice) < 0) {
                        if (mLocalHandler != null) {
                            Message msg = mLocalHandler.obtainMessage();
                            msg.what = 602;
                            msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                            msg.arg2 = mCurrDevice.getDvrId();
                            mLocalHandler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        }

        // Set on the main thread as soon as the thread starts; later handler messages replace it.
        mDevConnStatusText.setText(R.string.connect_start);
    }

    /**
     * Runs on handler message 604. A result for any other dvr id, such as a stale login, is
     * ignored. A channel count above 0 is written to the device, the snapshot (when editing) and
     * the form. The screen is closed only when a save started the login and no password change is
     * pending.
     */
    private void progressLoginSuccessful(int dvrId) {
        if (mCurrDevice.getDvrId() == dvrId) {

            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }

            mDevConnStatusText.setText(R.string.connect_success);

            // The count is looked up by mCurrDvrId, not by the dvrId argument.
            int chnum = mSCDevice.getChannelNum(mCurrDvrId);
            if (chnum > 0) {

                mCurrDevice.setChannelNum(chnum);
                if (isFromDevice) {
                    mOldEyeHomeDevice.setChannelNum(chnum);
                    mOldEyeHomeDevice.setDvrId(mCurrDvrId);
                    mOldEyeHomeDevice.setDeviceName(mCurrDevice.getDeviceName());
                    mOldEyeHomeDevice.setLogined(mCurrDevice.isLogined());
                }

                mChnumText.setText(String.valueOf(chnum));
                mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));

            }

            if (!isPasswordChanged) {
            }
            //登陆成功后跳转到实时播放界面
            if ((!onPasswordChanging) && (toLivePlayPage)) {
                // When opened from channel settings, the caller gets result code 300. Otherwise
                // the device name and channel count are broadcast.
                if (!isFromChannelSet) {
                    Intent intent = new Intent();
                    intent.setAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mCurrDevice.getDeviceName());
                    bundle.putInt("count", mCurrDevice.getChannelNum());
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                } else {
                    setResult(300);
                }
                //重新设置报警服务器
                smartPushManager.AlarmConstrast(AppUtil.getAllDevMacList(this));
                finish();
            }
        }
    }

    /**
     * Returns 0 when the form is valid. Otherwise it returns -1 after showing a toast for the
     * first bad field. As a side effect it copies the trimmed values into the m* fields that
     * saveDeviceInfo uses.
     */
    private int checkDataCorrect() {
        mDeviceName = mDeviceNameText.getText().toString().trim();
        // The name may not be empty or equal to "ERROR" in any letter case.
        if (!"".equals(mDeviceName) && !"ERROR".equalsIgnoreCase(mDeviceName)) {
        } else {
            Toast.makeText(DeviceAddActivity.this, R.string.device_name_incorrect, Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (isDDNSMode) {
            mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();
            // A DDNS id must be non-empty and pass AppUtil.checkStrIsNumChar. In IP mode the
            // address is only checked for being non-empty.
            if ("".equals(mDeviceDDNSID) || !AppUtil.checkStrIsNumChar(mDeviceDDNSID)) {
                Toast.makeText(DeviceAddActivity.this, R.string.push_id_error_msg, Toast.LENGTH_SHORT).show();
                return -1;
            }
        } else {
            mDeviceIP = mDeviceIPText.getText().toString().trim();
            if (!mDeviceIP.equals("")) {
            } else {
                Toast.makeText(DeviceAddActivity.this, R.string.device_ip_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        // In IP mode this field may still be null from construction. Setting it to "" keeps it
        // usable in later SQL and string comparisons.
        if (mDeviceDDNSID == null) {
            mDeviceDDNSID = "";
        }

        mDevicePushID = mDevicePushIdText.getText().toString().trim();
        // In DDNS mode the push id is the DDNS id, whatever the hidden push id field contains.
        if (isDDNSMode) {
            mDevicePushID = mDeviceDDNSID;
        }
        if (mDevicePushID == null) {
            mDevicePushID = "";
        }

        String portStr = mDevicePortText.getText().toString().trim();
        // For P2P types 0 and 2 no port is read, and mDevicePort keeps its earlier value, 0 at
        // first. Every other case needs a port above 1024 and at most 65535: "8000" passes, while
        // "80" and "abc" fail because "abc" parses to 0.
        if (isDDNSMode) {
            if ("".equals(portStr) && mCurrDevice.getP2pType() != 0 && mCurrDevice.getP2pType() != 2) {
                Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
            if (mCurrDevice.getP2pType() != 0 && mCurrDevice.getP2pType() != 2) {
                try {
                    mDevicePort = Integer.parseInt(portStr);
                } catch (NumberFormatException e) {
                    mDevicePort = 0;
                }
                if (mDevicePort > 1024 && mDevicePort <= 65535) {
                } else {
                    Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                    return -1;
                }
            }
        } else {
            if ("".equals(portStr)) {
                Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
            try {
                mDevicePort = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                mDevicePort = 0;
            }
            if (mDevicePort > 1024 && mDevicePort <= 65535) {
            } else {
                Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
        }

        // The user name must be non-empty after trimming.
        mUsrName = mUsrNameText.getText().toString().trim();
        if (!"".equals(mUsrName)) {
        } else {
            Toast.makeText(DeviceAddActivity.this, R.string.device_username_incorrect, Toast.LENGTH_SHORT).show();
            return -1;
        }
        mUsrPassword = mUsrPasswordText.getText().toString().trim();
        if (mUsrPassword != null) {
            if (!"".equals(mUsrPassword)) {
            }
            if (mUsrPassword.length() > 6) {
            }
        } else {
            showPasswdError();
            return -1;
        }

        return 0;
    }

    private void showPasswdError() {
        // The message is the two string resources with the number 6 between them.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getString(R.string.limit_password_length_before));
        stringBuffer.append(6);
        stringBuffer.append(getString(R.string.limit_password_length_after));
        Toast.makeText(this, stringBuffer.toString(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Counts rows with this escaped name. If the query throws, the cursor stays null and the
     * result is false. On a duplicate it posts message 603, whose handler shows the duplicate-name
     * toast, and returns true; the cursor is closed on both paths.
     */
    private boolean isDeviceNameDuplicate(String deviceName) {

        String strDevName = AppUtil.sqliteEscape(deviceName);
        String isNameExistStr = "select count(*) from dvr_usr where devicename='" + strDevName + "'";

        Cursor cur = null;
        try {
            cur = mDBhelper.getSqlDB().rawQuery(isNameExistStr, null);
        } catch (Exception e) {
        }

        if (cur != null && cur.getCount() >= 1) {
            cur.moveToFirst();
            if (cur.getInt(0) >= 1) {
                cur.close();
                if (mLocalHandler != null) {
                    mLocalHandler.sendEmptyMessage(603);
                }
                return true;
            }
        }

        if (cur != null) {
            cur.close();
        }
        return false;
    }

    /**
     * Returns the id of the first row with this name, or -1 if there is none. saveDeviceInfo calls
     * it after an insert to learn the id the database gave the new row, since the insert passes
     * null for it.
     */
    private int getDeviceDBid(String deviceName) {
        int id = -1;
        String strDevName = AppUtil.sqliteEscape(deviceName);
        String getIDStr = "select id from dvr_usr where devicename='" + strDevName + "'";

        Cursor cur = mDBhelper.getSqlDB().rawQuery(getIDStr, null);

        if (cur != null && cur.getCount() >= 1) {
            cur.moveToFirst();
            id = cur.getInt(0);
        }

        if (cur != null) {
            cur.close();
        }
        return id;
    }

    /**
     * Validates and then writes the form to the database. It returns -1 when validation fails or
     * the name is a duplicate, and 0 otherwise. A new device is inserted. A stored device is
     * updated by its row id, with its channel rows rebuilt and its favorites renamed or dropped as
     * needed. It ends with mCurrDevice and the snapshot matching what was written.
     */
    private int saveDeviceInfo() {
        int error = checkDataCorrect();
        if (error == -1) {
            return error;
        }
        // For a new device this is 0 until a successful login sets the count, so the first insert
        // writes no channel rows.
        mChnum = mCurrDevice.getChannelNum();
        String strDevName = AppUtil.sqliteEscape(mDeviceName);
        String strUsrName = AppUtil.sqliteEscape(mUsrName);
        String strUsrPassword = AppUtil.sqliteEscape(mUsrPassword);
        // quotes doubled so typed values cannot break out of the SQL literal
        String strDeviceIP = mDeviceIP.replace("'", "''");
        String strPushID = mDevicePushID.replace("'", "''");

        if (!isFromDevice) { //add new device
            if (isDeviceNameDuplicate(mDeviceName)) { //device name duplicate
                return -1;
            }

            String saveDVRStr = "";
            if (isDDNSMode) {
                // Values are positional: null id, name, IP (empty here), port, user, password,
                // channel count, DDNS id, use-DDNS flag '1', push id, then '0' and ''. The IP-mode
                // insert below stores '' as the DDNS id and '0' as the flag.
                saveDVRStr = "insert into dvr_usr values(null,'" + strDevName + "','','" + mDevicePort + "','" + strUsrName + "','" + strUsrPassword + "','" + mChnum
                        + "','" + mDeviceDDNSID + "','1','" + strPushID + "','0',''); ";

                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
            } else {
                saveDVRStr = "insert into dvr_usr values(null,'" + strDevName + "','" + strDeviceIP + "','" + mDevicePort + "','" + strUsrName + "','" + strUsrPassword + "','" + mChnum
                        + "','','0','" + strPushID + "','0',''); ";
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseDDNSid(false);
            }
            // If the insert throws, AppUtil.copyDatabase(this, true) runs and the same insert is
            // tried once more. A second failure propagates out of this method.
            try {
                mDBhelper.getSqlDB().execSQL(saveDVRStr);
            } catch (Exception e) {
                AppUtil.copyDatabase(this, true);
                mDBhelper.getSqlDB().execSQL(saveDVRStr);
            }

            // Clears and recreates channel rows for this name, numbered 1 to mChnum, with the
            // number also in the next column. With mChnum 3 that gives rows 1, 2 and 3; with 0
            // none are added.
            String deletechnumstr = "delete from channelinfo where devicename='" + strDevName + "';";
            mDBhelper.getSqlDB().execSQL(deletechnumstr);
            for (int i = 1; i <= mChnum; i++) {

                String addchnumstr = "insert into channelinfo values(null,'" + strDevName + "', '" + i + "', '" + i + "', '','','','','','','0');";
                mDBhelper.getSqlDB().execSQL(addchnumstr);
            }

            mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            mCurrDevice.setDevicePort(mDevicePort);
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            // The in-memory count starts at 0 for a new device; progressLoginSuccessful fills it
            // in after login.
            mCurrDevice.setChannelNum(0);
            // Looked up by name, which the duplicate check above keeps unique for rows added here.
            mCurrDvrId = getDeviceDBid(mDeviceName);
            if (mCurrDvrId != -1) {
                mCurrDevice.setDvrId(mCurrDvrId);
            }
            mDevManager.insertDevice(mCurrDevice);
            // From here on the screen is in edit mode, and the snapshot records what was just
            // inserted, so a second save updates this row.
            isFromDevice = true;
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(0);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
            mOldEyeHomeDevice.setPushId(mDevicePushID);
            //如果是默认名称，则备份插入此时为止添加过的设备的个数
            if (mDeviceName.equals(getString(R.string.dvr_def_name) + (mDevicesCount + 1)) || mDeviceName.equals(getString(R.string.nvr_def_name) + (mDevicesCount + 1))) {
                SharedPreferences sharedPreferences = DeviceAddActivity.this.getSharedPreferences("devices_count", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("count", mDevicesCount + 1);
                editor.commit();
            }
        } else { //update info
            // The duplicate check is skipped when the name is unchanged, since the row would
            // otherwise match itself.
            if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName())) { //device name changed
                if (isDeviceNameDuplicate(mDeviceName)) { //device name duplicate
                    return -1;
                }
            }

            String updateDVRStr = "";
            if (isDDNSMode) {
                // Rows are matched by the device's dvr id. DDNS mode leaves the stored IP alone;
                // IP mode clears the DDNS id and sets the flag to 0.
                updateDVRStr = "update dvr_usr set devicename='" + strDevName + "',deviceport=" + mDevicePort + ",usrname='" + strUsrName + "',usrpwd='" + strUsrPassword + "'"
                        + ",chnum=" + mChnum + ",ddnsid='" + mDeviceDDNSID + "',pushid='" + strPushID + "',useddnsid=1 where id='" + mCurrDevice.getDvrId() + "'";
                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
            } else {
                updateDVRStr = "update dvr_usr set devicename='" + strDevName + "',deviceip='" + strDeviceIP + "',deviceport=" + mDevicePort + ",usrname='" + strUsrName + "',usrpwd='"
                        + strUsrPassword + "',chnum=" + mChnum + ", ddnsid='',useddnsid=0 ,pushid='" + strPushID + "' where id='" + mCurrDevice.getDvrId() + "'";
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseDDNSid(false);
            }

            mDBhelper.getSqlDB().execSQL(updateDVRStr);

            // Channel rows are rebuilt only when the name or channel count changed. The delete
            // uses the old name, so a rename also removes rows stored under it.
            if ((!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName())) || (mChnum != mOldEyeHomeDevice.getChannelNum())) {
                String deletechnumstr = "delete from channelinfo where devicename='" + AppUtil.sqliteEscape(mOldEyeHomeDevice.getDeviceName()) + "';";
                mDBhelper.getSqlDB().execSQL(deletechnumstr);
                for (int i = 1; i <= mChnum; i++) {

                    String addchnumstr = "insert into channelinfo values(null,'" + strDevName + "', '" + i + "', '" + i + "', '','','','','','','0');";
                    mDBhelper.getSqlDB().execSQL(addchnumstr);
                }
            }

            // mCurrDevice's IP or DDNS id was just set above, and the result is compared with the
            // snapshot. If both match, favorites move to the new name; otherwise every favorite of
            // the old name is deleted.
            if ((mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())) && (mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid()))) {
                mDBhelper.updateFavorite(mCurrDevice.getDeviceName(), mOldEyeHomeDevice.getDeviceName());
            } else {
                mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
            }
            isFromDevice = true;
            mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            mCurrDevice.setDevicePort(mDevicePort);
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            mCurrDevice.setChannelNum(mChnum);
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(mChnum);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
            mOldEyeHomeDevice.setPushId(mDevicePushID);
        }

        return 0;
    }

    /**
     * Fills the form and the snapshot from the stored device with this name, and only acts in edit
     * mode. The device lookup must return a device, because its fields are read at once. The
     * spinner selection and the show methods set up the rows for the stored login mode. Setting
     * the DDNS text runs resetPortText, which is why mCurrDevice is assigned first.
     */
    private void initDeviceInfo(String deviceName) {
        if (isFromDevice) {
            mCurrDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
            mCurrDvrId = mCurrDevice.getDvrId();
            mDeviceNameText.setText(mCurrDevice.getDeviceName());

            if (mCurrDevice.isUseDDNSid()) {
                isDDNSMode = true;
                mLoginModeSpinner.setSelection(1);
                if (!"".equals(mCurrDevice.getDdnsid())) {
                    mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
                }
                showDDNS();
            } else {
                isDDNSMode = false;
                mLoginModeSpinner.setSelection(0);
                mDeviceIPText.setText(mCurrDevice.getDeviceIP());
                showDevIP();
            }
            mDevicePushIdText.setText(mCurrDevice.getPushId());

            // A stored port of 0 leaves the field empty instead of showing 0.
            if (0 != mCurrDevice.getDevicePort()) {
                mDevicePortText.setText(String.valueOf(mCurrDevice.getDevicePort()));
            } else {
                mDevicePortText.setText("");
            }
            mUsrNameText.setText(mCurrDevice.getUsrName());
            mUsrPasswordText.setText(mCurrDevice.getUsrPassword());
            mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
            mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
            mOldEyeHomeDevice.setDeviceName(deviceName);
            mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
            mOldEyeHomeDevice.setDvrId(mCurrDevice.getDvrId());
            mOldEyeHomeDevice.setPushId(mCurrDevice.getPushId());
            mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
            mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());
            mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
            mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
            mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());

            // The status shows whether the manager already has this device logged in.
            if (mCurrDevice.isLogined()) {
                mDevConnStatusText.setText(R.string.connect_success);
            } else {
                mDevConnStatusText.setText(R.string.disconnect);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        // Setting the handler to null makes any login thread still running skip its message.
        mLocalHandler = null;
        super.onDestroy();
    }

    /**
     * Static, and holding the activity only through a weak reference, so queued messages do not
     * keep a finished screen alive. A message that arrives after the activity is collected does
     * nothing.
     */
    static class ProcessHandler extends Handler {

        WeakReference<DeviceAddActivity> mWeakReference;

        public ProcessHandler(DeviceAddActivity deviceAddActivity) {
            this.mWeakReference = new WeakReference<DeviceAddActivity>(deviceAddActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceAddActivity mDeviceAddActivity = mWeakReference.get();
            if (mDeviceAddActivity != null) {
                // The "close" flag in the message data matters only to case 602, where it
                // dismisses the wait dialog.
                boolean isDismiss = msg.getData().getBoolean("close", false);
                switch (msg.what) {
                    // Message 601 carries the dvr id in arg2 and a "res" value in its data. Value
                    // 1 marks the device logged in and posts 604. Values 2 and 3 post 605. Any
                    // other value posts 602 with NetMsgLoginFail.
                    case 601:

                        new Thread() {
                            // The values are copied into final fields when the thread is built,
                            // because the Message can be recycled once handleMessage returns and
                            // before run executes.
                            final int dvrId = msg.arg2;
                            final int res = msg.getData().getInt("res");

                            @Override
                            public void run() {
                                if (res == 1) {//1表示有权限
                                    EyeHomeDevice tempEyeHomeDevice = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(dvrId);
                                    if (tempEyeHomeDevice != null) {
                                        tempEyeHomeDevice.setLogined(true);
                                    }
                                    if (mDeviceAddActivity.mLocalHandler != null) {
                                        Message message = mDeviceAddActivity.mLocalHandler.obtainMessage();
                                        message.what = 604;
                                        message.arg2 = dvrId;
                                        mDeviceAddActivity.mLocalHandler.sendMessage(message);
                                    }
                                } else if (res == 2 || res == 3) {
                                    if (mDeviceAddActivity.mLocalHandler != null) {
                                        Message message = mDeviceAddActivity.mLocalHandler.obtainMessage();
                                        message.what = 605;
                                        message.arg2 = dvrId;
                                        mDeviceAddActivity.mLocalHandler.sendMessage(message);
                                    }
                                } else {
                                    if (mDeviceAddActivity.mLocalHandler != null) { //登陆失败
                                        Message message = mDeviceAddActivity.mLocalHandler.obtainMessage();
                                        message.what = 602;
                                        message.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                        message.arg2 = dvrId;
                                        mDeviceAddActivity.mLocalHandler.sendMessage(message);
                                    }
                                }
                                super.run();
                            }
                        }.start();
                        break;

                    // Message 602 carries a PlayInfo code in arg1 and the dvr id in arg2. Password
                    // errors, unknown users and too many users log the device out. The status text
                    // changes only when arg2 is the device on this screen.
                    case 602:
                        if (isDismiss) {
                            if (mDeviceAddActivity.mWaitDialog != null) {
                                if (mDeviceAddActivity.mWaitDialog.isShowing()) {
                                    mDeviceAddActivity.mWaitDialog.dismiss();
                                }
                            }
                        }

                        EyeHomeDevice tempEyeHomeDevice = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);

                        if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()) {

                            if (tempEyeHomeDevice != null) {
                                mDeviceAddActivity.mDevManager.deviceLogout(tempEyeHomeDevice.getDvrId(),
                                        tempEyeHomeDevice.isUseDDNSid(), tempEyeHomeDevice.getP2pType(),
                                        tempEyeHomeDevice.getDdnsid(), false);
                            }
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_password_err);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue()) {
                            if (tempEyeHomeDevice != null) {
                                mDeviceAddActivity.mDevManager.deviceLogout(tempEyeHomeDevice.getDvrId(),
                                        tempEyeHomeDevice.isUseDDNSid(), tempEyeHomeDevice.getP2pType(),
                                        tempEyeHomeDevice.getDdnsid(), false);
                            }
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_usrname_err);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()) {
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()) {
                            if (tempEyeHomeDevice != null) {
                                mDeviceAddActivity.mDevManager.deviceLogout(tempEyeHomeDevice.getDvrId(),
                                        tempEyeHomeDevice.isUseDDNSid(), tempEyeHomeDevice.getP2pType(),
                                        tempEyeHomeDevice.getDdnsid(), false);
                            }
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.over_max_user);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue()) {
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_start);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue()) {
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
                            }
                        }

                        // For every code, including NetMsgConnectStart, a device that is found is
                        // marked not logged in, and arg1 is stored as its connect status.
                        if (tempEyeHomeDevice != null) {
                            tempEyeHomeDevice.setLogined(false);
                            tempEyeHomeDevice.setConnectStatus(msg.arg1);
                        }
                        break;
                    case 603:
                        Toast.makeText(mDeviceAddActivity, R.string.duplicate_name, Toast.LENGTH_LONG).show();
                        break;
                    case 604:
                        mDeviceAddActivity.progressLoginSuccessful(msg.arg2);
                        break;
                    // Message 605 is posted for "res" values 2 and 3 of message 601. It dismisses
                    // the wait dialog, logs the device out, stores -1 as its connect status, and
                    // shows the no_passwd_right text for the current device.
                    case 605:
                        if (mDeviceAddActivity.mWaitDialog != null) {
                            if (mDeviceAddActivity.mWaitDialog.isShowing()) {
                                mDeviceAddActivity.mWaitDialog.dismiss();
                            }
                        }

                        EyeHomeDevice tempEyeHomeDevice2 = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
                        if (tempEyeHomeDevice2 != null) {
                            mDeviceAddActivity.mDevManager.deviceLogout(tempEyeHomeDevice2.getDvrId(),
                                    tempEyeHomeDevice2.isUseDDNSid(), tempEyeHomeDevice2.getP2pType(),
                                    tempEyeHomeDevice2.getDdnsid(), false);
                        }

                        if (tempEyeHomeDevice2 != null) {
                            tempEyeHomeDevice2.setLogined(false);
                            tempEyeHomeDevice2.setConnectStatus(-1);
                        }
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.no_passwd_right);
                        }
                        break;
                    // Message 606 only dismisses the wait dialog.
                    case 606:
                        if (mDeviceAddActivity.mWaitDialog != null) {
                            if (mDeviceAddActivity.mWaitDialog.isShowing()) {
                                mDeviceAddActivity.mWaitDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}

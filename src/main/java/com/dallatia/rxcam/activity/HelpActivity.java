/*
 * A fragment that shows the help menu, where the adapter lists a single About entry. Rows are
 * dispatched by the string resource id stored as each row's view id, so the update, import and
 * export branches of the click switch only act for rows whose ids are in listText. Import and
 * export use file and directory picker dialogs built in initDialog, and their callbacks pass the
 * chosen path to importData or exportData. Those methods move device records between DBhelper and
 * a text file through AppUtil. An update check downloads a version file on a worker thread and
 * reports back through a handler that holds the fragment weakly, with 901 on success and 902 on
 * failure.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.CallbackBundle;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.OpenDirDialog;
import com.dallatia.rxcam.customwidget.OpenFileDialog;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.updateversion.UpdateManager;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends AppBaseFragment {
	
    @SuppressWarnings("unused")
	private static final String TAG = HelpActivity.class.getSimpleName();
    
    private ResideMenu resideMenu; 
    private View parentView;
    /**
     * Created in onActivityCreated on the main thread; the update thread posts its 901 and 902
     * results here.
     */
    private Handler mHandler = null;
    private UpdateManager updateManager = null;
    private List<Integer> listText = new ArrayList<Integer>();
    /**
     * The ids passed to the file and directory dialog factories.
     */
    private static int openFileDialogId = 0;
	private static int openDirDialogId = 1;
	private Dialog openFileDialog;
	private Dialog openDirDialog;
	private DBhelper mDBhelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.help, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new ProcessHandler(this);
		updateManager = new UpdateManager(getActivity());
		// The helper is fetched once and kept for import and export.
		if(mDBhelper==null){
			mDBhelper = DBhelper.getInstance(getActivity());
	       }
		ListView listView = (ListView)parentView.findViewById(R.id.helpmenulistview);
		listView.setAdapter(new MainMenuAdapter(getActivity()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View v, int position, long id) {
				Intent intent = null;
				// getView sets each row's view id to its entry's string resource id, so this
				// switch picks the action by entry; ids not in the list do nothing.
				switch (v.getId()) {
				
					case R.string.menu_update_title:
						checkUpdateVersion();
						break;
						
					case R.string.menu_impdata_title:	
						// The dialogs are built by initDialog at the end of onActivityCreated,
						// which finishes before any click can be delivered.
						openFileDialog.show();
						break;
					
					case R.string.menu_expdata_title:
						openDirDialog.show();
						break;
					
					case R.string.menu_about_title:
						intent = new Intent(getActivity(), AboutActivity.class);
				        startActivity(intent);
				        break;
				}
			}
		});
		
		HeadLayout mHead = (HeadLayout) parentView.findViewById(R.id.help_head);
	    mHead.setTitle(R.string.home, R.string.menu_help_title, 0);

		// 设置左键监听函数
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				v.setBackgroundResource(R.color.transparent);
				if (resideMenu == null) {
					// Fetched on first tap only; the cast requires MainActivity as the host.
					resideMenu=((MainActivity)getActivity()).getResideMenu();
				}				
			    resideMenu.openMenu(R.drawable.menu_about);
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});
		this.initDialog();
	}
/**
 * Builds both pickers with icon maps keyed by "/" for the root, ".." for the parent and "." for
 * folders. The file picker also maps "txt" and "" and is filtered with ".txt;". The directory
 * picker has no extension filter.
 */
private void initDialog(){
	Map<String, Integer> images = new HashMap<String, Integer>();
	// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
	images.put("/", R.drawable.filedialog_root);
	images.put("..", R.drawable.filedialog_folder_up); // 根据定义文件路径文字
	images.put(".", R.drawable.filedialog_folder);
	images.put("txt", R.drawable.filedialog_txtfile);
	images.put("", R.drawable.filedialog_root);
	openFileDialog = OpenFileDialog.createDialog(openFileDialogId, getActivity(), getString(R.string.open_file_text), 
			new CallbackBundle() {
		@Override
		public void callback(Bundle bundle) {
			// The picker passes the chosen file's path under the "path" key.
			String fileName = bundle.getString("path");
			importData(fileName);
		}
	}, ".txt;", images);
	
	Map<String, Integer> images2 = new HashMap<String, Integer>();
	// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
	images2.put("/", R.drawable.filedialog_root);
	images2.put("..", R.drawable.filedialog_folder_up); // 根据定义文件路径文字
	images2.put(".", R.drawable.filedialog_folder);
	openDirDialog = OpenDirDialog.createDialog(openDirDialogId, getActivity(), getString(R.string.sel_dir_text), 
			new CallbackBundle() {
		@Override
		public void callback(Bundle bundle) {
			String filePath = bundle.getString("path");
			exportData(filePath);
		}
	}, images2);
	
}
	/**
	 * A null list from AppUtil counts as a failed import; any non-null list, even an empty one, is
	 * inserted and reported as a success.
	 */
	private void importData(String fileName) {
		List<EyeHomeDevice> list = AppUtil.importData(fileName);
		if (list == null) {
			Toast.makeText(getActivity(), R.string.impdata_fail, Toast.LENGTH_SHORT).show();
		}else{
			mDBhelper.insertEyeHomeDevices(list);
			Toast.makeText(getActivity(), R.string.impdata_successful, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * AppUtil's result code picks the message: 1 means success, 0 means no access to the path, and
	 * any other value means failure.
	 */
	private void exportData(String filePath) {
		List<EyeHomeDevice> list = mDBhelper.getDeviceList();
		int res = AppUtil.exportData(list, filePath);
		if (res == 1) {
			Toast.makeText(getActivity(), R.string.expdata_successful, Toast.LENGTH_SHORT).show();
		}else if (res == 0){
			Toast.makeText(getActivity(), R.string.msg_no_right_to_access, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), R.string.expdata_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void checkUpdateVersion() {
		// The download runs off the main thread, and the result is posted to mHandler so that the
		// update dialogs are shown from the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					updateManager.versionFileDownload("http://172.18.6.28:8080/myapp/update_version.xml");
					mHandler.sendEmptyMessage(901);
				} catch (Exception e) {
					// Any exception during the download is reported as 902, which shows the
					// connection message.
					mHandler.sendEmptyMessage(902);
                }
            }
        }.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result is imported, using the path of the returned Uri; any other
		// result code skips the import.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			importData(uri.getPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Dropping the reference makes the next tap fetch the side menu again from the current
		// host.
		resideMenu=null;
		super.onDestroy();
	}
	
	class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			
			// The list is cleared first so that a rebuilt adapter holds exactly one entry.
			listText.clear();
			listText.add(R.string.menu_about_title);
		}

		public int getCount() {
			return listText.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The resource id becomes the view id because the click listener dispatches on
			// v.getId().
			convertView.setId(listText.get(position));
			holder.menuIcon.setVisibility(View.GONE);
			holder.menuText.setText(listText.get(position));

			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}
	}
	
	/**
	 * The weak reference lets the fragment be collected while an update thread is still running; a
	 * result that arrives after that is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<HelpActivity> mWeakReference;
		
		public ProcessHandler(HelpActivity activity) {
			mWeakReference = new WeakReference<HelpActivity>(activity);
		}

		@Override
        public void handleMessage(Message msg) {
			HelpActivity helpActivity = mWeakReference.get();
			if (helpActivity == null) {
				return;
			}
        	switch (msg.what) {
            // 901 passes the downloaded version data to checkUpdate; 902 shows the update dialog
            // with the connection message.
            case 901:
            	helpActivity.updateManager.checkUpdate();                
                break;
            case 902:
            	helpActivity.updateManager.showUpdateDialog(R.string.soft_update_connect);
                break;
            default:
            	break;
        	}
		}
		
	}
}

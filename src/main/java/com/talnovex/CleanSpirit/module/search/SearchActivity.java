/*
 * Runs a local file search screen: the user builds filter conditions from a name field, a
 * multi-choice file type dialog, two date pickers and two file size dialogs, and beginSearch
 * collects them through initCondition into fields passed to SearchPresenter. The presenter reports
 * back through onProgress and onSearch, which swap the progress bar for the result list or an
 * empty hint. Tapping a row opens the file by type, and its checkbox opens a menu whose actions
 * all read the shared mChooseModel. EventBus delete events remove matching rows, and onDestroy
 * stops any running search and unregisters from the bus.
 */
package com.talnovex.CleanSpirit.module.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;
import com.talnovex.CleanSpirit.module.search.prenster.SearchAdapter;
import com.talnovex.CleanSpirit.module.search.prenster.SearchPresenter;
import com.talnovex.CleanSpirit.module.search.view.SearchView;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.cyroza.engine.ui.widget.NumberProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own listener for view clicks, date picks, presenter callbacks and the
 * adapter's per-row checkbox clicks, so every dialog and callback writes straight into the fields
 * below.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener,
		SearchView,
		BaseListAdapter.onInternalClickListener {
  private static final String TAG = "WClean - SearchActivity";
  private Button fileTypeBtn;
  private EditText searchEdit;
  /**
   * Both date buttons share one DatePickerDialog callback, so this flag records which button
   * opened the picker and tells onDateSet which button and calendar to update.
   */
  private boolean isDateBtn1 = false;
  /**
   * Lower and upper date bounds; each stays null until its button is pressed, and each picker
   * reads the other one to limit its own range.
   */
  private Calendar calendar1, calendar2;
  private Button dateBtn1,
	  dateBtn2,
	  sizeBtn1,
	  sizeBtn2;
  private View emptyTip;
  private ListView listView;
  private Button cancelBtn;
  private NumberProgressBar progressBar;
  private SearchPresenter presenter;
  private SearchAdapter adapter;
  private String fileName = "";
  private List<FileType> fileTypes = new ArrayList<>();
  /**
   * Search bounds filled by initCondition just before each search: smallData and bigDate are the
   * lower and upper dates in milliseconds, bigSize is the lower size limit from size_btn1 and
   * smallSize the upper limit from size_btn2.
   */
  private long bigDate = 0, smallData = 0, bigSize = 0, smallSize = 0;
  /**
   * Indexes into the full five-step size scale (0 is 不限, 4 is 100MB), kept on that scale even when
   * a dialog shows a shortened list.
   */
  private int size1 = 0, size2 = 0;
  /**
   * Rebuilt by both size dialogs before they show, so the click handler of whichever dialog is
   * open reads the list it just built.
   */
  private String[] size1Items =
	  {"不限",
		  "1MB",
		  "10MB",
		  "50MB",
		  "100MB"};
  private final String[] fileTypeItems = {"图片",
	  "音乐",
	  "视频",
	  "Word文档",
	  "电子表格",
	  "PDF文档",
	  "PPT文档",
	  "TXT文本",
	  "安装包文件"};
  /**
   * Parallel to fileTypeItems by index; the file type dialog toggles it in place and initCondition
   * maps each index to a FileType.
   */
  private final boolean fileTypeCheckedItems[] = {false, false, false, false, false, false, false, false, false};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.search_activity);
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
	  actionBar.setDisplayHomeAsUpEnabled(true);
	}
	initUI();
	presenter = new SearchPresenter(this);
	adapter = new SearchAdapter(this);
	// Routes taps on a row's checkbox to onClickListener in this activity instead of the row click
	// handler.
	adapter.setOnInViewClickListener(R.id.checkbox, this);
	// The check keeps a second register call from throwing if the activity is already subscribed.
	if (!EventBus.getDefault().isRegistered(this)) {
	  EventBus.getDefault().register(this);
	}
  }

  @Override
  protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
	MobclickAgent.onPageStart("本机搜索");
  }

  @Override
  protected void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
	MobclickAgent.onPageEnd("本机搜索");
  }

  @Override
  protected void onDestroy() {
	super.onDestroy();
	// Stops the presenter's search before the activity goes away, so the search does not keep
	// running for a closed screen.
	presenter.stopSearch();
	// unregister the event bus
	if (EventBus.getDefault().isRegistered(this)) {
	  EventBus.getDefault().unregister(this);
	}
  }

  private void initUI() {
	fileTypeBtn = (Button) findViewById(R.id.file_type_btn);
	if (fileTypeBtn != null) {
	  fileTypeBtn.setOnClickListener(this);
	}
	dateBtn1 = (Button) findViewById(R.id.date_btn1);
	if (dateBtn1 != null) {
	  dateBtn1.setOnClickListener(this);
	}
	dateBtn2 = (Button) findViewById(R.id.date_btn2);
	if (dateBtn2 != null) {
	  dateBtn2.setOnClickListener(this);
	}
	sizeBtn1 = (Button) findViewById(R.id.size_btn1);
	if (sizeBtn1 != null) {
	  sizeBtn1.setOnClickListener(this);
	}
	sizeBtn2 = (Button) findViewById(R.id.size_btn2);
	if (sizeBtn2 != null) {
	  sizeBtn2.setOnClickListener(this);
	}
	View view = findViewById(R.id.search_btn2);
	if (view != null) {
	  view.setOnClickListener(this);
	}
	view = findViewById(R.id.clean_btn);
	if (view != null) {
	  view.setOnClickListener(this);
	}
	view = findViewById(R.id.back);
	if (view != null) {
	  view.setOnClickListener(this);
	}
	cancelBtn = (Button) findViewById(R.id.cancel_btn);
	if (cancelBtn != null) {
	  cancelBtn.setOnClickListener(this);
	}
	searchEdit = (EditText) findViewById(R.id.search_file_name);
	listView = (ListView) findViewById(R.id.search_list);
	progressBar = (NumberProgressBar) findViewById(R.id.search_progress);

	searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	  @Override
	  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean flag = false;
		// IME_NULL is also accepted so a hardware Enter key starts the search, not only the
		// keyboard's search action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
		  beginSearch();
		  flag = true;
		}
		return flag;
	  }
	});
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the adapter's list size are ignored, so rows that are not search
		// results do nothing.
		if (position < adapter.getList().size()) {
		  onRootLayout(position);
		}
	  }
	});
  }

  private void onRootLayout(final int position) {
	File file = adapter.getList().get(position).getFile();
	FileType type = FileUtils.getFileType(file);
	String path = file.getPath();
	switch (type) {
	  case FOLDER:
		Intent intent = new Intent(this, FileBrowseActivity.class);
		intent.putExtra("root_path", path);
		startActivity(intent);
		break;
	  case IMAGE:
		ArrayList<String> extraList = new ArrayList<>(1);
		extraList.add("file://" + path);
		intent = new Intent(this, FullScreenImageGalleryActivity.class);
		intent.putStringArrayListExtra("images", extraList);
		intent.putExtra("position", 0);
		intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
		startActivity(intent);
		break;
	  case VIDEO:
		intent = new Intent();
		intent.putExtra("video_url", path);
		intent.setClass(this, VideoPlayerActivity.class);
		startActivity(intent);
		break;
	  default:
		CommonUtils.openFile(this, new File(path));
		break;
	}
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	  case android.R.id.home:
		finish();
		break;
	  default:
		break;
	}
	// The super result is returned even after finish so the framework still handles the item
	// normally.
	return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
	switch (v.getId()) {
	  case R.id.clean_btn:
		// Clears only the name filter; type, date and size choices stay as they were.
		fileName = "";
		searchEdit.setText("");
		break;
	  case R.id.back:
		finish();
		break;
	  case R.id.search_btn2:
		beginSearch();
		break;
	  case R.id.file_type_btn:
		showFileTypeDialog();
		break;
	  case R.id.date_btn1: { // 修改时间
		DatePickerDialog dialog;
		// The lower date defaults to yesterday. If an upper date is already set and yesterday is
		// after it, the picker opens at the day before the upper date instead; for example, today
		// the 10th and an upper date of the 5th gives a default and maximum of the 4th, which
		// keeps the lower date strictly before the upper one.
		calendar1 = Calendar.getInstance();
		calendar1.add(Calendar.DATE, -1); // 减一天
		if (calendar2 != null && calendar1.after(calendar2)) {
		  final Calendar calendar = Calendar.getInstance();
		  // Only year, month and day are copied, so the new calendar keeps the current time of
		  // day.
		  calendar.set(calendar2.get(Calendar.YEAR),
			  calendar2.get(Calendar.MONTH),
			  calendar2.get(Calendar.DAY_OF_MONTH));
		  calendar.add(Calendar.DATE, -1); // 减一天
		  dialog = DatePickerDialog.newInstance(this,
			  calendar.get(Calendar.YEAR),
			  calendar.get(Calendar.MONTH),
			  calendar.get(Calendar.DAY_OF_MONTH)); // 默认时间
		  dialog.setMaxDate(calendar);
		} else {
		  dialog = DatePickerDialog.newInstance(this,
			  calendar1.get(Calendar.YEAR),
			  calendar1.get(Calendar.MONTH),
			  calendar1.get(Calendar.DAY_OF_MONTH)); // 默认时间
		  dialog.setMaxDate(calendar1);
		}
		dialog.show(getFragmentManager(), "datePicker");
		// Disabled from canceling so the picker can only close by choosing a date.
		dialog.setCancelable(false);
		isDateBtn1 = true;
	  }
	  break;
	  case R.id.date_btn2: { // 修改时间
		DatePickerDialog dialog;
		// The upper date defaults to today with today as the maximum; when a lower date exists the
		// minimum is the day after it, mirroring the check on date_btn1.
		calendar2 = Calendar.getInstance();
		dialog = DatePickerDialog.newInstance(this,
			calendar2.get(Calendar.YEAR),
			calendar2.get(Calendar.MONTH),
			calendar2.get(Calendar.DAY_OF_MONTH)); // 默认时间
		dialog.setMaxDate(calendar2);
		if (calendar1 != null) {
		  Calendar mCalendar1 = Calendar.getInstance();
		  mCalendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
		  mCalendar1.add(Calendar.DATE, 1); // 加一天
		  dialog.setMinDate(mCalendar1);
		}
		dialog.show(getFragmentManager(), "datePicker");
		dialog.setCancelable(false);
		isDateBtn1 = false;
	  }
	  break;
	  case R.id.size_btn1:
		showSize1Dialog();
		break;
	  case R.id.size_btn2:
		showSize2Dialog();
		break;
	  case R.id.cancel_btn:
		presenter.stopSearch();
		cancelBtn.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		break;
	  default:
		break;
	}
  }

  // 开始查找
  private void beginSearch() {
	// A running search is never restarted; the user only gets a toast until it ends or the cancel
	// button stops it.
	if (!presenter.isStop()) {
	  Toast.makeText(SearchActivity.this, "正在查找中...", Toast.LENGTH_LONG).show();
	} else { // 关闭输入法
	  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	  // The list is hidden and the cancel button and progress bar shown only when initCondition
	  // finds at least one active filter.
	  if (initCondition()) { // 设置搜索条件
		listView.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		if (emptyTip != null) {
		  emptyTip.setVisibility(View.GONE);
		}
		presenter.stopSearch();
		presenter.search(fileName, fileTypes, bigDate, smallData, bigSize, smallSize);
	  } else {
		Toast.makeText(SearchActivity.this, "至少添加一个条件~", Toast.LENGTH_LONG).show();
	  }
	}
  }

  /**
   * Turns the UI state into the search fields and returns true when at least one filter is set.
   * For example, with only the name "abc" entered it sets fileName to "abc", leaves fileTypes
   * empty, sets smallData and bigSize to -1 and bigDate and smallSize to the fixed constant, and
   * returns true.
   */
  private boolean initCondition() {
	boolean ret = false;
	if (!searchEdit.getText().toString().isEmpty()) {
	  fileName = searchEdit.getText().toString();
	  ret = true;
	} else {
	  fileName = "";
	} // 获取文件类型
	// Cleared first so types unchecked since the last search do not carry over.
	fileTypes.clear();
	if (fileTypeCheckedItems[0]) {
	  fileTypes.add(FileType.IMAGE);
	  ret = true;
	}
	if (fileTypeCheckedItems[1]) {
	  fileTypes.add(FileType.MUSIC);
	  ret = true;
	}
	if (fileTypeCheckedItems[2]) {
	  fileTypes.add(FileType.VIDEO);
	  ret = true;
	}
	if (fileTypeCheckedItems[3]) {
	  fileTypes.add(FileType.WORD);
	  ret = true;
	}
	if (fileTypeCheckedItems[4]) {
	  fileTypes.add(FileType.XLS);
	  ret = true;
	}
	if (fileTypeCheckedItems[5]) {
	  fileTypes.add(FileType.PDF);
	  ret = true;
	}
	if (fileTypeCheckedItems[6]) {
	  fileTypes.add(FileType.PPT);
	  ret = true;
	}
	if (fileTypeCheckedItems[7]) {
	  fileTypes.add(FileType.TXT);
	  ret = true;
	}
	if (fileTypeCheckedItems[8]) {
	  fileTypes.add(FileType.APK);
	  ret = true;
	} // 获取日期
	// A date counts as chosen when its button no longer reads 不限; onDateSet sets the button text
	// together with its calendar, so the calendar is filled whenever this branch runs.
	if (!dateBtn1.getText().toString().equals("不限")) {
	  smallData = calendar1.getTimeInMillis();
	  ret = true;
	} else {
	  smallData = -1;
	}
	if (!dateBtn2.getText().toString().equals("不限")) {
	  bigDate = calendar2.getTimeInMillis();
	  ret = true;
	} else {
	  bigDate = 12345678901234567L;
	} // 获取文件大小
	// Maps the lower size index to bytes, for example index 2 gives 1024 * 1024 * 10 = 10485760;
	// the largest step, 104857600, still fits in int arithmetic before widening to long.
	switch (size1) {
	  case 0:
		bigSize = -1;
		break;
	  case 1:
		bigSize = 1024 * 1024;
		ret = true;
		break;
	  case 2:
		bigSize = 1024 * 1024 * 10;
		ret = true;
		break;
	  case 3:
		bigSize = 1024 * 1024 * 50;
		ret = true;
		break;
	  case 4:
		bigSize = 1024 * 1024 * 100;
		ret = true;
		break;
	}
	// Same byte scale for the upper size limit; index 0 gives the fixed constant instead of -1.
	switch (size2) {
	  case 0:
		smallSize = 12345678901234567L;
		break;
	  case 1:
		smallSize = 1024 * 1024;
		ret = true;
		break;
	  case 2:
		smallSize = 1024 * 1024 * 10;
		ret = true;
		break;
	  case 3:
		smallSize = 1024 * 1024 * 50;
		ret = true;
		break;
	  case 4:
		smallSize = 1024 * 1024 * 100;
		ret = true;
		break;
	}
	return ret;
  }

  /**
   * Offers only lower limits smaller than the chosen upper limit; for example, size2 of 3 (50MB)
   * leaves 不限, 1MB and 10MB.
   */
  public void showSize1Dialog() { // 大于多少
	AlertDialog.Builder builder;
	// Below API 19 a custom dialog style is used and the title color is set afterwards through
	// setTitleColor.
	if (Build.VERSION.SDK_INT < 19) { // 低版本使用自定义对话框样式
	  builder = new AlertDialog.Builder(this, R.style.dialog);
	} else {
	  builder = new AlertDialog.Builder(this);
	}
	TextView textView = new TextView(this);
	builder.setTitle("文件大小要大于");
	builder.setIcon(R.mipmap.ic_launcher);
	if (size2 == 0) {
	  size1Items = new String[] {"不限",
		  "1MB",
		  "10MB",
		  "50MB",
		  "100MB"};
	} else {
	  switch (size2) {
		case 1:
		  size1Items = new String[] {"不限"};
		  break;
		case 2:
		  size1Items = new String[] {"不限", "1MB"};
		  break;
		case 3:
		  size1Items = new String[] {"不限", "1MB", "10MB"};
		  break;
		case 4:
		  size1Items = new String[] {"不限", "1MB", "10MB", "50MB"};
		  break;
	  }
	}
	builder.setSingleChoiceItems(size1Items,
		size1,
		new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			// The shown list may be shortened, so the choice is mapped back to the full-scale
			// index by its label rather than by which; any label not listed earlier falls through
			// to 4.
			String tmp = size1Items[which];
			if (tmp.equals("不限")) {
			  size1 = 0;
			} else if (tmp.equals("1MB")) {
			  size1 = 1;
			} else if (tmp.equals("10MB")) {
			  size1 = 2;
			} else if (tmp.equals("50MB")) {
			  size1 = 3;
			} else {
			  size1 = 4; // 100MB
			}
			sizeBtn1.setText(tmp);
		  }
		});
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
		return;
	  }
	});
	// The choice is applied as soon as an item is tapped; the positive button only closes the
	// dialog, and back cannot dismiss it.
	builder.setCancelable(false);
	AlertDialog dialog = builder.show();
	if (Build.VERSION.SDK_INT < 19) {
	  setTitleColor(dialog);
	}
	Button mButton1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	Button mButton2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	mButton2.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton2.setTextSize(14);
	mButton1.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton1.setTextSize(14);
  }

  /**
   * Uses reflection to reach the dialog's private mAlert controller and its mTitleView, then sets
   * the title text black; if a field is missing or inaccessible the stack trace is printed and the
   * title keeps its color.
   */
  private void setTitleColor(AlertDialog dialog) {
	try {
	  Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
	  mAlert.setAccessible(true);
	  Object mAlertController = mAlert.get(dialog);
	  Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView"); // 这里还原textView对象
	  mTitleView.setAccessible(true);
	  TextView mTitleTextView = (TextView) mTitleView.get(mAlertController); // 这里还原颜色
	  mTitleTextView.setTextColor(Color.BLACK);
	} catch (NoSuchFieldException e) {
	  e.printStackTrace();
	} catch (IllegalArgumentException e) {
	  e.printStackTrace();
	} catch (IllegalAccessException e) {
	  e.printStackTrace();
	}
  }

  /**
   * Offers only upper limits larger than the chosen lower limit, for example size1 of 1 (1MB)
   * leaves 不限, 10MB, 50MB and 100MB; it reuses size1Items, and the click handler maps labels back
   * to size2 by name.
   */
  public void showSize2Dialog() { // 小于多少
	AlertDialog.Builder builder;
	if (Build.VERSION.SDK_INT < 19) {
	  builder = new AlertDialog.Builder(this, R.style.dialog);
	} else {
	  builder = new AlertDialog.Builder(this);
	}
	builder.setTitle("文件大小要小于");
	builder.setIcon(R.mipmap.ic_launcher);
	if (size1 == 0) { // 重置可选列表
	  size1Items = new String[] {"不限",
		  "1MB",
		  "10MB",
		  "50MB",
		  "100MB"};
	} else {
	  switch (size1) {
		case 1:
		  size1Items = new String[] {"不限",
			  "10MB",
			  "50MB",
			  "100MB"};
		  break;
		case 2:
		  size1Items = new String[] {"不限",
			  "50MB",
			  "100MB"};
		  break;
		case 3:
		  size1Items = new String[] {"不限", "100MB"};
		  break;
		case 4:
		  size1Items = new String[] {"不限"};
		  break;
	  }
	}
	builder.setSingleChoiceItems(size1Items,
		size2 == 0 ? 0 : size2 - size1,
		new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			String tmp = size1Items[which];
			if (tmp.equals("不限")) {
			  size2 = 0;
			} else if (tmp.equals("1MB")) {
			  size2 = 1;
			} else if (tmp.equals("10MB")) {
			  size2 = 2;
			} else if (tmp.equals("50MB")) {
			  size2 = 3;
			} else {
			  size2 = 4; // 100MB
			}
			sizeBtn2.setText(tmp);
		  }
		});
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
		WLog.d(TAG, "DialogInterface--> " + which);
		return;
	  }
	});
	builder.setCancelable(false);
	AlertDialog dialog = builder.show();
	if (Build.VERSION.SDK_INT < 19) {
	  setTitleColor(dialog);
	}
	Button mButton1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	Button mButton2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	mButton2.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton2.setTextSize(14);
	mButton1.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton1.setTextSize(14);
  }

  // 中文，多选。
  public void showFileTypeDialog() {
	AlertDialog.Builder builder;
	if (Build.VERSION.SDK_INT < 19) {
	  builder = new AlertDialog.Builder(this, R.style.dialog);
	} else {
	  builder = new AlertDialog.Builder(this);
	}
	builder.setTitle("请选择类型，可多选哦~");
	builder.setIcon(R.mipmap.ic_launcher);
	// The checked array is handed to the dialog directly, and the listener also writes each toggle
	// into it, so the choices take effect before 确定 is pressed.
	final boolean[] savedCheckedItems = fileTypeCheckedItems.clone();
	builder.setMultiChoiceItems(fileTypeItems,
		fileTypeCheckedItems,
		new DialogInterface.OnMultiChoiceClickListener() {
		  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			fileTypeCheckedItems[which] = isChecked; //检测到添加了一个
		  }
		});
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
		// Builds the button label by joining checked names with "|" and dropping the trailing one;
		// image and video checked gives "图片|视频|", shown as "图片|视频". With nothing checked the
		// builder is empty and the label goes back to 不限.
		final StringBuilder stringBuffer = new StringBuilder();
		for (int i = 0; i < fileTypeCheckedItems.length; ++i) {
		  if (fileTypeCheckedItems[i]) {
			stringBuffer.append(fileTypeItems[i]).append("|"); //如前进行组装
		  }
		}
		if (stringBuffer.length() > 1) {
		  String tmp = stringBuffer.substring(0, stringBuffer.length() - 1); //去掉最后一个|并展示
		  fileTypeBtn.setText(tmp);
		} else {
		  fileTypeBtn.setText("不限");
		}
	  }
	});
	builder.setNegativeButton(R.string.cancel,
		new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			// Cancel restores the selection the dialog opened with, matching the button label.
			for (int i = 0; i < fileTypeCheckedItems.length; ++i) {
			  fileTypeCheckedItems[i] = savedCheckedItems[i];
			}
		  }
		});
	builder.setCancelable(false);
	AlertDialog dialog = builder.show();
	if (Build.VERSION.SDK_INT < 19) {
	  setTitleColor(dialog);
	}
	Button mButton1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	Button mButton2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	mButton2.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton2.setTextSize(14);
	mButton1.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton1.setTextSize(14);
  }

  @Override
  public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
	if (isDateBtn1) {
	  // month is zero-based, so one is added for display; the lower bound is set to the start of
	  // the day and the upper bound to its end.
	  dateBtn1.setText(year + "/" + (month + 1) + "/" + day);
	  calendar1.set(year, month, day, 0, 0, 0);
	  calendar1.set(Calendar.MILLISECOND, 0);
	} else {
	  dateBtn2.setText(year + "/" + (month + 1) + "/" + day);
	  calendar2.set(year, month, day, 23, 59, 59);
	  calendar2.set(Calendar.MILLISECOND, 999);
	}
  }

  @Override
  public void onSearch(List<SearchBean> list) {
	cancelBtn.setVisibility(View.GONE);
	progressBar.setVisibility(View.GONE);
	listView.setVisibility(View.VISIBLE);
	adapter.setList(list);
	WLog.d(TAG, "list size: " + list.size());
	listView.setAdapter(adapter);
	adapter.notifyDataSetChanged();
	if (list.size() == 0) {
	  if (emptyTip == null) {
		ViewStub viewStub = (ViewStub) findViewById(R.id.empty_tip);
		if (viewStub != null) {
		  emptyTip = viewStub.inflate();
		}
	  } else {
		emptyTip.setVisibility(View.VISIBLE);
	  }
	} else {
	  if (emptyTip != null) {
		emptyTip.setVisibility(View.GONE);
	  }
	}
  }

  @Override
  public void onProgress(int progress) {
	progressBar.setProgress(progress);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DeleteSingeImageEvent event) {
	for (int i = 0; i < adapter.getList().size(); i++) {
	  SearchBean bean = adapter.getList().get(i);
	  if (bean != null) {
		if (event.getPath().endsWith(bean.getFile().getPath())) {
		  adapter.getList().remove(i);
		  adapter.notifyDataSetChanged();
		  break;
		}
	  }
	}
  }

  /**
   * The row last chosen through its checkbox; share, saveImage, showDetail and delete all read it,
   * so it must be set before any menu action runs.
   */
  private SearchBean mChooseModel;

  @Override
  public void onClickListener(View parentV, View v, Integer position, Object values) {
	if (position < adapter.getList().size()) {
	  mChooseModel = adapter.getList().get(position);
	  if (v.getId() == R.id.checkbox) {
		final ArrayList<DialogMenuItem> list = new ArrayList<>();
		list.add(new DialogMenuItem("删除", R.mipmap.d_delete));
		list.add(new DialogMenuItem("分享", R.mipmap.d_share));
		// 只有是图片的时候才显示:保存到相册
		if (FileUtils.getFileType(mChooseModel.getFile()) == FileType.IMAGE) {
		  list.add(new DialogMenuItem("保存到相册", R.mipmap.d_save));
		}
		list.add(new DialogMenuItem("详情", R.mipmap.d_detail));
		final NormalListDialog dialog = new NormalListDialog(this, list);
		dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
		dialog.title("请选择").show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
		  @Override
		  public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialog.dismiss();
			if (mChooseModel != null) {
			  switch (list.get(position).mResId) {
				case R.mipmap.d_save:
				  saveImage();
				  break;
				case R.mipmap.d_detail:
				  showDetail();
				  break;
				case R.mipmap.d_share:
				  share();
				  break;
				case R.mipmap.d_delete:
				  // Only the file is deleted here; the row leaves the list only when a
				  // DeleteSingeImageEvent for that path arrives.
				  delete(mChooseModel.getFile().getPath());
				  break;
			  }
			}
		  }
		});
	  }
	}
  }

  private void share() {
	Intent share_intent = new Intent();
	share_intent.setAction(Intent.ACTION_SEND);
	share_intent.putExtra(Intent.EXTRA_STREAM,
		Uri.fromFile(new File(mChooseModel.getFile().getPath())));
	share_intent.setType("*/*");
	startActivity(Intent.createChooser(share_intent, "Share"));
	MobclickAgent.onEvent(SearchActivity.this, "ShareOtherFile");
  }

  private void saveImage() {
	Observable.create(new Observable.OnSubscribe<String>() {
	  @Override
	  public void call(Subscriber<? super String> subscriber) {
		String rowPath = mChooseModel.getFile().getPath().replace("file://", "");
		String newPath = SDCardUtils.copyMediaToGallery(rowPath);
		subscriber.onNext(newPath);
	  }
	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
	  .subscribe(new Action1<String>() {
		@Override
		public void call(String newPath) {
		  if (newPath != null) {
			MediaScannerConnection.scanFile(SearchActivity.this, new String[]{newPath}, null, null);
			Toast.makeText(SearchActivity.this,
				getString(R.string.save_image_ok), Toast.LENGTH_SHORT).show();
		  }
		}
	  }, new Action1<Throwable>() {
		@Override
		public void call(Throwable throwable) {
		  Toast.makeText(SearchActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	  });
  }

  /**
   * Shows the file's name as the title and its formatted size and path as the message.
   */
  private void showDetail() {
	AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
	File file = mChooseModel.getFile();
	//设置对话框标题
	builder.setTitle(file.getName());
	//设置对话框显示内容
	builder.setMessage("文件大小: "
		+ Formatter.formatFileSize(getApplicationContext(), file.length())
		+ "\r\n路径: "
		+ file.getPath());
	//设置对话框不能用“取消”按钮关闭
	builder.setCancelable(false);
	//设置对话框的按钮
	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	  @Override
	  public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	  }
	});
	AlertDialog dialog = builder.show();
	Button mButton1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	Button mButton2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	mButton2.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton2.setTextSize(14);
	mButton1.setTextColor(getResources().getColor(R.color.indigo_500));
	mButton1.setTextSize(14);
  }

  /**
   * Deletes on a new thread, then always emits 0, so the success dialog appears whenever
   * deleteResidualFile returns without throwing; a thrown error reaches the error handler, which
   * shows a failure toast.
   */
  public void delete(final String path) {
	Observable.create(new Observable.OnSubscribe<Integer>() {
	  @Override
	  public void call(Subscriber<? super Integer> subscriber) {
		File file = new File(path);
		SDCardUtils.deleteResidualFile(file);
		subscriber.onNext(0);
	  }
	}).subscribeOn(Schedulers.newThread())
	  .observeOn(AndroidSchedulers.mainThread())
	  .subscribe(new Action1<Integer>() {
		@Override
		public void call(Integer integer) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
		  builder.setTitle("提示");
		  builder.setMessage("删除成功！");
		  builder.setCancelable(false);
		  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			  dialog.dismiss();
			}
		  });
		  AlertDialog dialog = builder.show();
		  Button mButton1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		  Button mButton2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		  mButton2.setTextColor(getResources().getColor(R.color.indigo_500));
		  mButton2.setTextSize(14);
		  mButton1.setTextColor(getResources().getColor(R.color.indigo_500));
		  mButton1.setTextSize(14);
		}
	  }, new Action1<Throwable>() {
		@Override
		public void call(Throwable throwable) {
		  Toast.makeText(SearchActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
		}
	  }, new Action0() {
		@Override
		public void call() {
		}
	  });
  }
}

/*
 * Edits print settings: four spinners, delivery, receiver and plate fields, and a table of drug
 * entries added through a dialog. On resume, while resumelock is 1, initPrintOption copies the
 * option map from th.getPrintOption() and the drug map from th.getPrintDrugInfoMap() into
 * CustomApplication statics and drugInfoMap, then setPrintOption pushes those values into the
 * widgets and reconciles table rows. Saving reads the widgets back into CustomApplication, writes
 * the option map and the drug entries through th, and switches the parent tab to TAB_SEARCH. Drug
 * entries and their rows share one key: name, batch, number and unit joined together.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolia.temporg.util.StringUtils;
import com.welvolia.temporg.util.TempDataUtils;
import com.welvolia.temporg.vo.DrugInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 打印设置类
 * 
 */
public class PrintSetActivity extends BaseListActivity {
	/**
	 * 打印间隔时间下拉框
	 */
	private Spinner printTimeIntvalSpin;
	/**
	 * 打印Rh标志下拉框
	 */
	private Spinner printRhFlagSpin;
	/**
	 * 打印类型下拉框
	 */
	private Spinner printTypeSpin;
	/**
	 * 打印单生成时间下拉框
	 */
	private Spinner printTimeSpin;
	/**
	 * 配送单号下拉框
	 */
	public AutoCompleteTextView deliveryOrderNoAct;
	/**
	 * 配送方下拉框
	 */
	public AutoCompleteTextView deliveryCompanyAct;
	/**
	 * 接收方下拉框
	 */
	public AutoCompleteTextView receiveCompanyAct;
	/**
	 * 车牌号文字下拉框
	 */
	public Spinner carNoTextSpin;
	/**
	 * 车牌号下拉框
	 */
	public AutoCompleteTextView carNoAct;
	/**
	 * 药品信息TableLayout布局
	 */
	private TableLayout drugInfoTableLayout;
	/**
	 * 保存按钮
	 */
	private Button saveBtn;
	/**
	 * 返回按钮
	 */
	private ImageButton rebackBtn;
	/**
	 * 打印配置对象
	 */
	private Map<String, Object> printOption;

	/**
	 * Static, so every instance shares it; initPrintOption replaces it wholesale and
	 * savePrintOptionToDb writes out exactly its values.
	 */
	public static Map<String, DrugInfo> drugInfoMap = new HashMap<String, DrugInfo>(); // 存放药品信息

	/**
	 * Row currently on screen for each drug key, letting setPrintOption drop stale rows and skip
	 * keys already shown.
	 */
	Map<String, TableRow> tableRowMap = new HashMap<String, TableRow>();

	/**
	 * 新增按钮
	 */
	private Button addGrugBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.print_set_layout);

		// 打印间隔时间下拉框:全部打印、5、10、20、30分钟
		printTimeIntvalSpin = (Spinner) findViewById(R.id.printTimeIntval);
		// Positions 0 to 4 become 0, 5, 10, 20 and 30 minutes in savePrintSet and back in
		// setPrintOption, so reordering these items means changing both switches.
		String[] items = { "全部打印", "5分钟", "10分钟", "20分钟", "30分钟" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		printTimeIntvalSpin.setAdapter(adapter);
		// 打印Rh标志下拉框:是 、否
		printRhFlagSpin = (Spinner) findViewById(R.id.printRhFlag);
		// The selected position itself is stored as printRhFlag, so "是" saves 0 and "否" saves 1;
		// the same holds for the two spinners below.
		String[] items1 = { "是", "否" };
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items1);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		printRhFlagSpin.setAdapter(adapter1);
		// 打印类型下拉框：已加载数据、全部查询数据
		printTypeSpin = (Spinner) findViewById(R.id.printType);
		String[] items2 = { "已加载数据", "全部查询数据" };
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		printTypeSpin.setAdapter(adapter2);
		// 打印单生成时间下拉框：是、否
		printTimeSpin = (Spinner) findViewById(R.id.printTime);
		String[] items3 = { "是", "否" };
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items3);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		printTimeSpin.setAdapter(adapter3);

		deliveryOrderNoAct = (AutoCompleteTextView) findViewById(R.id.deliveryOrderNo);
		deliveryCompanyAct = (AutoCompleteTextView) findViewById(R.id.deliveryCompany);
		receiveCompanyAct = (AutoCompleteTextView) findViewById(R.id.receiveCompany);
		// Its items come from the layout; setPrintOption selects the entry whose text equals the
		// saved carNoText.
		carNoTextSpin = (Spinner) findViewById(R.id.carNoText);
		carNoAct = (AutoCompleteTextView) findViewById(R.id.carNo);

		drugInfoTableLayout = (TableLayout) findViewById(R.id.drugInfoTableLayout);

		saveBtn = (Button) findViewById(R.id.printSetSaveBtn);
		addGrugBtn = (Button) findViewById(R.id.addGrugBtn);
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePrintSet();
			}
		});

		rebackBtn = (ImageButton) findViewById(R.id.rebackBtn);
		rebackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toSearchActivity();
			}
		});

		addGrugBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity calls onCreateDialog the first time id 0 is shown and reuses that
				// dialog afterwards, so its fields keep earlier input.
				showDialog(0);
			}
		});

	}

	/**
	 * Bound to the dialog's form in onCreateDialog and read when "添加" is pressed.
	 */
	public AutoCompleteTextView drugNameAct;// 药品名称
	public AutoCompleteTextView batchNoAct;// 药品批号
	public EditText drugNumEt;// 药品数量
	public Spinner drugUnitSpin;// 药品单位

	/**
	 * Appends one row (name, batch, number joined with unit, delete button), records it in
	 * tableRowMap and adds a fresh DrugInfo to drugInfoMap only when the key is absent, so rows
	 * rebuilt from a loaded map keep its objects.
	 */
	private void addRow(final DrugInfo drugInfo) {
		final String drugName = drugInfo.getDrugName();
		final String batchNo = drugInfo.getBatchNo();
		final String drugNum = drugInfo.getDrugNum();
		final String drugUnit = drugInfo.getDrugUnit();
		// For example name "A", batch "B1", number "10", unit "盒" give the key "AB110盒".
		final String drugInfoId = drugName + batchNo + drugNum + drugUnit;
		TableRow tableRow = new TableRow(this);
		TextView drugNameTextView = new TextView(this);
		drugNameTextView.setText(drugName);
		drugNameTextView.setTextColor(Color.BLACK);
		TextView batchNoTextView = new TextView(this);
		batchNoTextView.setText(batchNo);
		batchNoTextView.setTextColor(Color.BLACK);
		TextView drugNumTextView = new TextView(this);
		drugNumTextView.setText(drugNum + drugUnit);
		drugNumTextView.setTextColor(Color.BLACK);
		final Button delBtn = new Button(this);
		delBtn.setText("删除");
		delBtn.setHeight(40);
		delBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button was added straight to the row, so its parent is the row to remove.
				TableRow row = (TableRow) v.getParent();
				drugInfoTableLayout.removeView(row);
				
				//从缓存map中移除
				drugInfoMap.remove(drugInfoId);
				tableRowMap.remove(drugInfoId);
			}
		});
		tableRow.addView(drugNameTextView);
		tableRow.addView(batchNoTextView);
		tableRow.addView(drugNumTextView);
		tableRow.addView(delBtn);
		
		drugInfoTableLayout.addView(tableRow);
		
		tableRowMap.put(drugInfoId, tableRow);
		
		// The guard also means setPrintOption's loop over drugInfoMap never changes that map while
		// iterating.
		if(!drugInfoMap.containsKey(drugInfoId)){
			drugInfoMap.put(drugInfoId, new DrugInfo(drugName, batchNo, drugNum, drugUnit));
		}
	}

	AlertDialog customDialog = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ignores id; builds the drug form, validates it on "添加", and sets the window to half the
		// screen height.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View print_set_goods_layout = inflater.inflate(R.layout.print_set_goods, null);
		drugNameAct = (AutoCompleteTextView) print_set_goods_layout.findViewById(R.id.drugName);
		batchNoAct = (AutoCompleteTextView) print_set_goods_layout.findViewById(R.id.batchNo);
		drugNumEt = (EditText) print_set_goods_layout.findViewById(R.id.drugNum);
		drugUnitSpin = (Spinner) print_set_goods_layout.findViewById(R.id.drugUnit);

		builder.setTitle("打印设置-药品信息");
		builder.setView(print_set_goods_layout);
		builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String drugName = drugNameAct.getText().toString();// 药品名称
				final String batchNo = batchNoAct.getText().toString();// 药品批号
				final String drugNum = drugNumEt.getText().toString(); // 药品数量
				final String drugUnit = drugUnitSpin.getSelectedItem().toString();// 计量单位
				// Checks name, then batch, then number, and shows only the first failure; the unit
				// is not checked.
				if (StringUtils.isBlank(drugName)) {
					Toast.makeText(PrintSetActivity.this, "药品名称不能为空！", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(batchNo)) {
					Toast.makeText(PrintSetActivity.this, "药品批号不能为空！", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(drugNum)) {
					Toast.makeText(PrintSetActivity.this, "药品数量不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					String drugInfoId = drugName + batchNo + drugNum + drugUnit;
					// Rejected as a duplicate only when all four values match an existing entry.
					if (drugInfoMap.containsKey(drugInfoId)) {
						Toast.makeText(PrintSetActivity.this, "已存在相同的药品信息！", Toast.LENGTH_SHORT).show();
					} else {
						addRow(new DrugInfo(drugName, batchNo, drugNum, drugUnit));
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		customDialog = builder.create();
		// Shown before its window attributes are read, then the height is overridden.
		customDialog.show();

		Window dialogWindow = customDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// For a screen 1280 pixels tall this gives 640.
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		dialogWindow.setAttributes(p);

		return customDialog;
	}

	/**
	 * Reads every widget into CustomApplication, persists it, then leaves for the search tab.
	 */
	private void savePrintSet() {
		// 设置打印间隔时间
		switch (printTimeIntvalSpin.getSelectedItemPosition()) {
		case 0:
			CustomApplication.printTimeIntval = 0;
			break;
		case 1:
			CustomApplication.printTimeIntval = 5;
			break;
		case 2:
			CustomApplication.printTimeIntval = 10;
			break;
		case 3:
			CustomApplication.printTimeIntval = 20;
			break;
		case 4:
			CustomApplication.printTimeIntval = 30;
			break;
		default:
			// Reached when nothing is selected and the position is -1, saving 0.
			CustomApplication.printTimeIntval = 0;
			break;
		}
		// Positions are stored raw, matching the setSelection calls in setPrintOption.
		CustomApplication.printRhFlag = printRhFlagSpin.getSelectedItemPosition();
		CustomApplication.printType = printTypeSpin.getSelectedItemPosition();
		CustomApplication.printTime = printTimeSpin.getSelectedItemPosition();

		CustomApplication.deliveryOrderNo = deliveryOrderNoAct.getText().toString();
		CustomApplication.deliveryCompany = deliveryCompanyAct.getText().toString();
		CustomApplication.receiveCompany = receiveCompanyAct.getText().toString();
		CustomApplication.carNoText = carNoTextSpin.getSelectedItem().toString();
		CustomApplication.carNo = carNoAct.getText().toString();

		// 保存到数据库
		savePrintOptionToDb();
		// 跳转到订单查询界面
		toSearchActivity();
	}

	private void toSearchActivity() {
		// Set before the tab switch so the flag is already 1 when the search tab resumes.
		SelectListActivity.resumelock = 1;
		((MainTabActivity) this.getParent()).th.setCurrentTabByTag("TAB_SEARCH");
		// Casting the parent requires this activity to be hosted by MainTabActivity.
		MainTabActivity.currentTag = "TAB_SEARCH";
	}

	/**
	 * Null becomes "", anything else its string form, e.g. 12 becomes "12"; plain "" + null would
	 * give "null", which isBlank would not see as blank.
	 */
	public String getVal(Object factor) {
		if (factor == null) {
			return "";
		} else {
			return "" + factor;
		}
	}

	/**
	 * 初始化打印配置
	 */
	private void initPrintOption() {
		// Stored values for the four numeric keys must be integer text, or Integer.valueOf throws
		// NumberFormatException.
		printOption = th.getPrintOption();
		CustomApplication.printTimeIntval = Integer.valueOf("" + printOption.get("printTimeIntval"));
		CustomApplication.printRhFlag = Integer.valueOf("" + printOption.get("printRhFlag"));
		CustomApplication.printType = Integer.valueOf("" + printOption.get("printType"));
		CustomApplication.printTime = Integer.valueOf("" + printOption.get("printTime"));
		CustomApplication.deliveryOrderNo = "" + printOption.get("deliveryOrderNo");
		String deliveryCompany = getVal(printOption.get("deliveryCompany"));
		if (StringUtils.isBlank(deliveryCompany)) {
			// Blank stored value falls back to truename.
			CustomApplication.deliveryCompany = CustomApplication.truename + "";
		} else {
			CustomApplication.deliveryCompany = deliveryCompany;
		}
		CustomApplication.receiveCompany = "" + printOption.get("receiveCompany");
		String carNo = getVal(printOption.get("carNo"));
		if (StringUtils.isBlank(carNo)) {
			// When both stored value and devName are blank, carNo keeps whatever value it already
			// held.
			if (!StringUtils.isBlank(TempDataUtils.devName)) {
				CustomApplication.carNo = TempDataUtils.devName + "";
			}
		} else {
			CustomApplication.carNo = carNo;
		}
		CustomApplication.carNoText = "" + printOption.get("carNoText");

		// Table rows are reconciled with this new map in setPrintOption.
		drugInfoMap = th.getPrintDrugInfoMap();
	}

	/**
	 * 设置打印选项
	 */
	private void setPrintOption() {
		// 设置打印间隔时间
		switch (CustomApplication.printTimeIntval) {
		// Unlisted minute values, e.g. 15, fall back to position 0, "全部打印".
		case 0:
			printTimeIntvalSpin.setSelection(0);
			break;
		case 5:
			printTimeIntvalSpin.setSelection(1);
			break;
		case 10:
			printTimeIntvalSpin.setSelection(2);
			break;
		case 20:
			printTimeIntvalSpin.setSelection(3);
			break;
		case 30:
			printTimeIntvalSpin.setSelection(4);
			break;
		default:
			printTimeIntvalSpin.setSelection(0);
			break;
		}
		// Stored flags must be valid positions (0 or 1 here), as setSelection takes them
		// unchecked.
		printRhFlagSpin.setSelection(CustomApplication.printRhFlag);
		printTypeSpin.setSelection(CustomApplication.printType);
		printTimeSpin.setSelection(CustomApplication.printTime);

		deliveryOrderNoAct.setText(CustomApplication.deliveryOrderNo);
		deliveryCompanyAct.setText(CustomApplication.deliveryCompany);
		receiveCompanyAct.setText(CustomApplication.receiveCompany);
		carNoAct.setText(CustomApplication.carNo);
		for (int i = 0; i < carNoTextSpin.getCount(); i++) {
			// If several items match, the last one wins; if none match, the selection stays as it
			// was.
			if (carNoTextSpin.getItemAtPosition(i).equals(CustomApplication.carNoText)) {
				carNoTextSpin.setSelection(i);
			}
		}

		// Rows of entries the reloaded map no longer holds (added but not saved) leave the screen.
		for (String key : new ArrayList<String>(tableRowMap.keySet())) {
			// The loop walks a copy of the key set because removing entries from tableRowMap while
			// iterating its own view would throw ConcurrentModificationException.
			if (!drugInfoMap.containsKey(key)) {
				drugInfoTableLayout.removeView(tableRowMap.remove(key));
			}
		}
		// 添加药品信息列表
		if (!drugInfoMap.isEmpty()) {
			// Only keys without a row get one, so repeated resumes do not duplicate rows.
			for (String key : drugInfoMap.keySet()) {
				
				if(!tableRowMap.containsKey(key)){
					addRow(drugInfoMap.get(key));
				}
			}
		}

	}

	/**
	 * Numbers are saved as text, matching the Integer.valueOf parsing in initPrintOption;
	 * printOption must already hold the map set there.
	 */
	private void savePrintOptionToDb() {
		// 设置打印间隔时间等选项
		printOption.put("printTimeIntval", CustomApplication.printTimeIntval + "");
		printOption.put("printRhFlag", CustomApplication.printRhFlag + "");
		printOption.put("printType", CustomApplication.printType + "");
		printOption.put("printTime", CustomApplication.printTime + "");

		printOption.put("deliveryOrderNo", CustomApplication.deliveryOrderNo);
		printOption.put("deliveryCompany", CustomApplication.deliveryCompany);
		printOption.put("receiveCompany", CustomApplication.receiveCompany);
		printOption.put("carNo", CustomApplication.carNo);
		printOption.put("carNoText", CustomApplication.carNoText);
		th.savePrintOption(printOption);

		// 保存药品数据
		th.delDrugInfo();
		if (!drugInfoMap.isEmpty()) {
			for (String key : drugInfoMap.keySet()) {
				DrugInfo drugInfo = drugInfoMap.get(key);
				th.saveDrugInfo(drugInfo);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();

	}

	/**
	 * onresume的方法实现
	 */
	public void resumeMethod() {
		// Reloads only while the flag is 1 and then clears it, so a resume without the flag keeps
		// unsaved edits on screen.
		if (resumelock == 1) {
			// 初始化页面上的打印配置选项
			initPrintOption();
			// 设置初始化数据
			setPrintOption();
			resumelock = 0;
		}
	}
}

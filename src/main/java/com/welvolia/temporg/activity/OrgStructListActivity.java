/*
 * Shows the organisation tree as an indented flat list built from the SQLite cache, and fetches a
 * fresh tree on a worker thread when the cache is empty or when 刷新 is pressed. A fetch saves the
 * list into the cache and posts message 1; initListView then rebuilds data from the cache. A
 * tapped row's id goes into temorgid, and the device tab is told to reload.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvolia.temporg.service.OrgStructService;
import com.welvolia.temporg.util.OrgStructModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 组织机构（设备分组）树。The tree is cached in SQLite table orgstruct and fetched from the server
 * when the cache is empty or 刷新 is pressed. Tapping a node lists its devices in TAB_DEVICE3.
 */
public class OrgStructListActivity extends BaseListActivity {
	/**
	 * devGroupCode of the chosen node. DeviceListActivity appends it to its query, so it is never
	 * null.
	 */
	public static String temorgid = "";
	private ListView lv;
	private OrgStructService os;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orglistlayout);
		os = new OrgStructService();
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows come from addNode, so position indexes data in the same order in which the
				// tree was flattened.
				temorgid = (String) data.get(position).get("id");
				DeviceListActivity.resumelock = 1;
				((MainTabActivity) getParent()).th.setCurrentTabByTag(MainTabActivity.TAB_DEVICE3);
				// Back from the device detail returns here (the org device list); back from that
				// list goes to TAB_ORG by its own tag.
				MainTabActivity.currentTag = MainTabActivity.TAB_DEVICE3;
			}
		});
		Button orgfreshbtn = (Button) findViewById(R.id.orgfreshbtn);
		orgfreshbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getListData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}

	public void resumeMethod() {
		// The device button sets resumelock before showing this tab. The cached tree is shown, and
		// fetched from the server only when the cache is empty.
		if (resumelock == 1 || data.isEmpty()) {
			resumelock = 0;
			initListView();
			// If the server answers with an empty tree, data stays empty and every later resume
			// fetches again.
			if (data.isEmpty()) {
				getListData();
			}
		}
	}

	/**
	 * Fetches the tree in a worker and saves it in SQLite; message 1 then shows it. A null result
	 * counts as a lost session, as in the other lists.
	 */
	void getListData() {
		pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		new Thread() {
			public void run() {
				try {
					List<Map<String, String>> list = os.getList("from=android");
					if (list == null) {
						if (loginAgain()) {
							run();
						}
					} else {
						linkcount = 0;// an answer ends the failure run
						// The cache is written on this worker before message 1 asks the UI thread
						// to read it back.
						th.saveOrgstruct(list);
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	@Override
	void initListView() {
		List<OrgStructModel> orgs = th.getOrgStructModelList();
		// Collecting every id first lets the root test below be a single set lookup.
		Set<String> ids = new HashSet<String>();
		for (OrgStructModel osm : orgs) {
			ids.add(osm.getId());
		}
		// Cleared first, so rebuilding after a refresh does not append a second copy of the tree.
		data.clear();
		// Roots are the nodes whose parent is not in the list; each node is followed by its
		// children.
		for (OrgStructModel osm : orgs) {
			// For example, with A whose pid is "0" and B whose pid is A: "0" is not an id, so A is
			// a root and the list shows A, then "    B". Nodes caught in a pid cycle have no root
			// and are never listed.
			if (!ids.contains(osm.getPid())) {
				addNode(orgs, osm, "");
			}
		}
		lv.setAdapter(new SimpleAdapter(this, data, R.layout.outline,
				new String[] { "text" }, new int[] { R.id.text }));
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	private void addNode(List<OrgStructModel> orgs, OrgStructModel node, String indent) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("id", node.getId());
		m.put("text", indent + node.getOrgname());
		data.add(m);
		// Each node rescans the whole list for its children, so n nodes cost n² comparisons; each
		// level adds four spaces of indent.
		for (OrgStructModel osm : orgs) {
			if (node.getId().equals(osm.getPid())) {
				addNode(orgs, osm, indent + "    ");
			}
		}
	}
}

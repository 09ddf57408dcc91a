// Stand-in for the PhotoPicker library's screen: lists the image files on external storage and returns the checked ones.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
	private final ArrayList<String> photos = new ArrayList<String>();
	private ListView listView;
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
		// PhotoPicker itself lists images from the MediaStore, while this stub walks external
		// storage depth-first by file extension, in any letter case, skipping any file or folder
		// whose name starts with a dot or equals android.
		collect(Environment.getExternalStorageDirectory(), getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (photos.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("没有图片");
			root.addView(empty);
		}
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, photos));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
					listView.setItemChecked(position, false);
					Toast.makeText(PhotoPickerActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < photos.size(); i++) {
					if (checked.get(i)) {
						selected.add(photos.get(i));
					}
				}
				if (selected.isEmpty()) {
					setResult(RESULT_CANCELED);
				} else {
					setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
				}
				finish();
			}
		});
		root.addView(done);
		setContentView(root);
	}

	private void collect(File dir, boolean showGif) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.startsWith(".") || name.equals("android")) {
				continue;
			}
			if (f.isDirectory()) {
				collect(f, showGif);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| (showGif && name.endsWith(".gif"))) {
				photos.add(f.getAbsolutePath());
			}
		}
	}
}

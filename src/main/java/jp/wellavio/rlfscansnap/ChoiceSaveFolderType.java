/*
 * Presents two single-choice rows, automatic and manual save folder, preselected from the choice
 * (0 or 1) and folder path in the starting intent. Tapping the manual row opens
 * DownloadPathActivity at the current path, and a RESULT_OK reply carrying choice 1 replaces the
 * remembered path and the manual row's folder label. The ChoiceItem rows are the shared state:
 * clicks and picker results change them in place, and notifyDataSetChanged redraws the list from
 * them. The up arrow and the back key both call choiceTerminate before finish, so the caller gets
 * the selected row index and the remembered path.
 */
package jp.wellavio.rlfscansnap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose between the automatic and the manual save folder.
 */
public class ChoiceSaveFolderType extends AppCompatActivity {
	// request code for DownloadPathActivity
	private static final int REQUEST_CODE_FOLDERLIST = 17;
	// intent CHOICE KEY
	private final static String CHOICE = "choice";

	private ListView m_listView;

	private ChoiceAdapter m_adapter;

	/**
	 * Full path of the manual folder. It is set from the intent, replaced by a confirmed picker
	 * result, and returned to the caller whichever row is selected.
	 */
	private String m_folderPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_savefolder_type);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras. If the choice key is missing, getInt gives 0 and the
		// automatic row starts selected.
		String folderPath =
				extras.getString(getString(R.string.intent_folder));
		int choice =
				extras.getInt(getString(R.string.intent_choice));

		getSupportActionBar()
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME,
						ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_rlf);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_sd));

		List<ChoiceItem> choiceList = new ArrayList<ChoiceItem>();
		// mode = auto
		boolean isSelectAuto = choice == 0;
		ChoiceItem autoMode = new ChoiceItem();
		autoMode.setChoiceName(getString(R.string.rb_auto));
		autoMode.setSelect(isSelectAuto);
		autoMode.setSaveFolder("");
		autoMode.setNext(getString(R.string.string_next_empty));
		choiceList.add(autoMode);

		m_folderPath = folderPath;
		// mode = manual
		boolean isSelectManual = choice == 1;
		ChoiceItem manual = new ChoiceItem();
		manual.setChoiceName(getString(R.string.rb_manual));
		manual.setSelect(isSelectManual);
		// The manual row shows the name that Utils.getFolderNameForFullPath derives from the full
		// path, while the automatic row shows no folder.
		manual.setSaveFolder(Utils.getFolderNameForFullPath(folderPath));
		manual.setNext(getString(R.string.string_next));
		choiceList.add(manual);

		m_adapter =
				new ChoiceAdapter(this, R.layout.choice_item, choiceList);

		m_listView = findViewById(R.id.lv_choice_savefolder_type);
		m_listView.setAdapter(m_adapter);
		m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear every row before marking the tapped one, so exactly one radio button ends
                // up checked; getView draws the check from these flags, not from the ListView's
                // own checked state.
                for (int i = 0; i < m_adapter.getCount(); i++) {
                    m_adapter.getItem(i).setSelect(false);
                }
                m_adapter.getItem(position).setSelect(true);
                m_adapter.notifyDataSetChanged();

                // the manual mode opens the folder picker
                if (position == 1) {
					PdLog.i("Mode-Manual path="+m_folderPath);
					// The picker starts at the remembered path and gets choice 1, which it sends
					// back so onActivityResult knows to update the manual row. The manual row is
					// already selected at this point and stays selected if the picker is
					// cancelled.
					String saveFolder = m_folderPath;
					Bundle bundle = new Bundle();
					bundle.putString(getString(R.string.intent_folder), saveFolder);
					bundle.putInt(getString(R.string.intent_choice), position);
					// 画面遷移用のIntentを生成
					Intent intent = new Intent(ChoiceSaveFolderType.this, DownloadPathActivity.class);
					// Intentに値を格納
					intent.putExtras(bundle);
					// 画面を表示
					startActivityForResult(intent, REQUEST_CODE_FOLDERLIST);
                }
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		PdLog.i("requestCode="+requestCode+" resultCode="+resultCode);

		// Only a confirmed picker reply is used. The picker's cancel button finishes without
		// setting a result, so the reply arrives as RESULT_CANCELED and is ignored.
		if (requestCode == REQUEST_CODE_FOLDERLIST && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String path = extras.getString(getString(R.string.intent_folder));
			int choice =  extras.getInt(getString(R.string.intent_choice));

			PdLog.i("folder="+path+" choice="+choice);

			// The path is applied only for choice 1, which is also the manual row's index, so that
			// index is used directly for the adapter lookup.
			if (choice == 1) {
				m_folderPath = path;
				m_adapter.getItem(choice).setSaveFolder(Utils.getFolderNameForFullPath(path));
			}

			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Up and back both end with a RESULT_OK reply; choiceTerminate runs before finish so the
		// result is attached when the screen closes.
		case android.R.id.home: {
			choiceTerminate();
			finish();
			return true;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

	@Override
	public void onBackPressed() {
		choiceTerminate();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns the selected mode and folder to the caller.
	 */
	private void choiceTerminate() {
		// Defaults to 0 (automatic) when no row is flagged; otherwise the first flagged row wins.
		int selectedChoice = 0;
		String savedFolder = m_folderPath;
		for (int i=0; i<m_adapter.getCount(); i++) {
			if (m_adapter.getItem(i).isSelect()) {
				selectedChoice = i;
				break;
			}
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.intent_folder), savedFolder);
		bundle.putInt(getString(R.string.intent_choice), selectedChoice);
		PdLog.i("choice = " + selectedChoice);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Adapter over the two ChoiceItem rows. It keeps its own reference to the list, so rows
	 * changed elsewhere appear after notifyDataSetChanged.
	 */
	private class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {
		private LayoutInflater mInflater;

		private int resourceID;
		private ArrayList<ChoiceItem> m_ChoiceList = null;

		public ChoiceAdapter(Context context, int resourceId,
				List<ChoiceItem> objects) {
			super(context, resourceId, objects);
			resourceID = resourceId;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The cast needs an ArrayList, which onCreate supplies.
			m_ChoiceList = (ArrayList<ChoiceItem>) objects;
		}

		@Override
		public int getCount() {
			return (m_ChoiceList != null) ? m_ChoiceList.size() : 0;
		}

		@Override
		public ChoiceItem getItem(int position) {
			return (m_ChoiceList != null) ? m_ChoiceList.get(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			ChoiceItem choiceItem = getItem(position);

			// Inflate and look up the subviews only for new rows; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(resourceID, null);
				holder = new ViewHolder();
				holder.txtChoiceName = convertView
						.findViewById(R.id.choice_name);
				holder.txtSaveFolder = convertView
						.findViewById(R.id.save_folder);
				holder.rbSelectItem = convertView
						.findViewById(R.id.rb_choice);
				holder.txtNext = convertView
						.findViewById(R.id.tv_next);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is rebound on each call, so a recycled row never keeps another row's
			// text or check state.
			holder.txtChoiceName.setText(choiceItem.getChoiceName());
			holder.txtSaveFolder.setText(choiceItem
					.getSaveFolder());
			holder.rbSelectItem.setChecked(choiceItem
					.isSelect());
			holder.txtNext.setText(choiceItem.getNext());

			view = convertView;
			return view;
		}

	}

	/**
	 * Cached subviews of one choice row, stored as that row view's tag.
	 */
	public final class ViewHolder {
		public TextView txtChoiceName;
		public TextView txtSaveFolder;
		public RadioButton rbSelectItem;
		public TextView txtNext;
	}

	/**
	 * Row model holding the label, folder text, selection flag and trailing text; onCreate fills
	 * it, and clicks or picker results change it in place.
	 */
	private class ChoiceItem {
		private String strChoiceName;
		private String strSaveFolder;
		private boolean isSelect;
		private String strNext;

		public void setChoiceName(String choiceName) {
			strChoiceName = choiceName;
		}

		public void setSaveFolder(String saveFolder) {
			strSaveFolder = saveFolder;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}

		public void setNext(String strNext) {
			this.strNext = strNext;
		}

		public String getChoiceName() {
			return strChoiceName;
		}

		public String getSaveFolder() {
			return strSaveFolder;
		}

		public boolean isSelect() {
			return isSelect;
		}

		public String getNext() {
			return strNext;
		}

	}
}

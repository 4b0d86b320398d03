package jp.wellavio.rlfscansnap;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A ListActivity with the support action bar: the content view holds a ListView with the id
 * android.R.id.list, and a tapped row comes to onListItemClick.
 */
public abstract class ActionBarListActivity extends AppCompatActivity {

    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    protected void setListAdapter(ListAdapter adapter) {
        ListView list = getListView();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}

package net.talrarel.expresso.ui.chat;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;

/**
 * Lists tables a chat can be started from. A row tap, handled in ChatAddTableAdapter, opens
 * ChatAddUserActivity with the chosen table.
 */
public class ChatAddTableActivity extends BaseActivity {


	private ChatAddTableAdapter tableAdapter;

	private void initRecyclerView() {
		setupToolbar();

		RecyclerView recyclerView = findViewById(R.id.chat_add_table_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);


		recyclerView.setLayoutManager(layoutManager);

		tableAdapter = new ChatAddTableAdapter(this);

		recyclerView.setAdapter(tableAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_add_table_activity);

		initRecyclerView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// The toolbar up arrow closes this screen without the transition animation rather than
			// falling through to the default handling.
			case android.R.id.home:
				finishWithoutAnimation();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

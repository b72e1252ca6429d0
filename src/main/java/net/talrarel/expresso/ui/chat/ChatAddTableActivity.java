/*
 * Lists the tables returned by getMyTablesList so one can be chosen as the basis of a new chat.
 * onCreate inflates the layout and calls initRecyclerView, which sets up the toolbar and attaches
 * a ChatAddTableAdapter. Only after that does it call loadTables, so the asynchronous Retrofit
 * callback always finds the adapter assigned. Picking a row is handled inside the adapter, and
 * this activity only handles the Up arrow.
 */
package net.talrarel.expresso.ui.chat;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.util.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatAddTableActivity extends BaseActivity {


	/**
	 * Assigned in initRecyclerView before loadTables starts the request, because the response
	 * callback writes rows into it.
	 */
	private ChatAddTableAdapter tableAdapter;

	private void initRecyclerView() {
		setupToolbar();

		RecyclerView recyclerView = findViewById(R.id.chat_add_table_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);


		recyclerView.setLayoutManager(layoutManager);

		tableAdapter = new ChatAddTableAdapter(this);

		recyclerView.setAdapter(tableAdapter);
		loadTables();
	}

	/** Fills the list with the tables the user belongs to. */
	private void loadTables() {
		ApiUtils.getAPIService().getMyTablesList().enqueue(new Callback<TableListDTOv2>() {
			@Override
			public void onResponse(Call<TableListDTOv2> call, Response<TableListDTOv2> response) {
				// There are three outcomes. An HTTP success with a body and the OK code appends
				// the tables. An HTTP success with a body but another code shows the server's own
				// message. An HTTP error or a missing body here, or a transport failure in
				// onFailure, shows the generic network error.
				if (response.isSuccessful() && response.body() != null && ResultCodes.CODE_OK.equals(response.body().getCode())) {
					// addArrayList appends to whatever the adapter already holds, so a second
					// successful load would add rows after the existing ones.
					tableAdapter.addArrayList(new ArrayList<Tables>(response.body().getTableList()));
					tableAdapter.notifyDataSetChanged();
				} else if (response.isSuccessful() && response.body() != null) {
					Toast.makeText(ChatAddTableActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
				} else {
					showLoadError();
				}
			}

			@Override
			public void onFailure(Call<TableListDTOv2> call, Throwable t) {
				showLoadError();
			}
		});
	}

	private void showLoadError() {
		Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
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
			case android.R.id.home:
				// The Up arrow closes the screen through finishWithoutAnimation. Any other item
				// falls through to the superclass.
				finishWithoutAnimation();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

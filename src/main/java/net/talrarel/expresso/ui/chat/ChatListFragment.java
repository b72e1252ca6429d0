/*
 * A fragment that shows the current user's chat rooms. onCreateView builds the list and at once
 * asks the server endpoint "table/getChatRoomList" for rooms through PostNew. The callback
 * replaces the adapter's rooms on an OK code, clears them on a no-content code, and shows a
 * network toast when the result is null. Pull-to-refresh repeats the request unless one is still
 * pending, as tracked by isLoading. A tap opens the room, and a long press offers one option that
 * flips a per-room alarm flag in a local SQLite table keyed by room number and user key.
 */
package net.talrarel.expresso.ui.chat;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.LinkedList;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.ChatRoomTable;
import app.db.DatabaseManager;
import app.listeners.EndlessScrollListener;
import app.listeners.RecyclerClickListener;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.ChatRoomListDTO;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.PreferenceStore;

public class ChatListFragment extends BaseFragment {
	private ChatRoomAdapter adapter;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Starts true so a refresh during the first load is ignored. Only the request callback clears
	 * it.
	 */
	private boolean isLoading = true;
	/**
	 * Set only after an OK response and reset at the start of each request.
	 */
	private boolean dataLoaded = false;

	/**
	 * Sends the stored access id with startLimit 0, so it always asks for the first page and the
	 * result replaces the whole list.
	 */
	public void chatRoomListInit() {
		isLoading = true;
		dataLoaded = false;
		PostNew pNew = new PostNew<ChatRoomListDTO>();
		pNew.setContext(getContext());
		pNew.setReturnClass(ChatRoomListDTO.class);
		pNew.setCallBack(new PostNew.PostCallBack() {
			@Override
			public void onResult(Object result) {
				ChatRoomListDTO dto = (ChatRoomListDTO) result;
				// A null result counts as a network failure. A code other than OK or no-content
				// leaves the list as it was.
				if (dto != null) {
					if (dto.getCode().equals(ResultCodes.CODE_OK)) {
						LinkedList<ChatRoom> rooms = dto.getData();
						// Clearing before adding keeps a refresh from duplicating rooms.
						adapter.removeAllLinkedList();
						adapter.addLinkedList(rooms);
						adapter.notifyDataSetChanged();
						dataLoaded = true;
					} else if (dto.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
						adapter.removeAllLinkedList();
						adapter.notifyDataSetChanged();
					}
				} else {
					showNetworkError();
				}
				// Runs on every outcome, so the spinner always stops and refresh is allowed again.
				swipeRefreshLayout.setRefreshing(false);
				isLoading = false;
			}
		});
		pNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null));
		pNew.addRequestBody("startLimit", 0);
		pNew.execute(new String[]{"table/getChatRoomList"});
	}
	private void initViews(View v) {
		swipeRefreshLayout = v.findViewById(R.id.chatlist_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Skipped while a request is pending, so two overlapping callbacks can't both
				// rewrite the list.
				if (!isLoading) {
					chatRoomListInit();
				}
			}
		});
		recyclerView = v.findViewById(R.id.chatlist_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new ChatRoomAdapter(getContext());
		recyclerView.setAdapter(adapter);
		// A tap casts the host to MainActivity and opens the chat screen with the tapped ChatRoom
		// under "CHAT_MAIN". A long press opens the options dialog for that room.
		recyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(), recyclerView, new RecyclerClickListener.ItemClickCallback() {
			@Override
			public void onItemClick(View view, int position) {
				((MainActivity) getActivity()).startActivitySingleClear(getActivity(), ChatMainActivity.class, "CHAT_MAIN", adapter.getItem(position));
			}
			@Override
			public void onItemLongClick(View view, int position) {
				ChatRoom chatRoom = adapter.getItem(position);
				showChatRoomOptions(chatRoom);
			}
		}));
		recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				if (!isLoading && !dataLoaded) {
					isLoading = true;
				}
			}
			@Override
			public void onScroll(int dx, int dy, int pos) {

			}
		});
	}
	private void showNetworkError() {
		// getContext returns null once the fragment is detached, and the network callback may
		// arrive after that.
		if (getContext() != null) {
			Toast.makeText(getContext(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}
	private void showChatRoomOptions(final ChatRoom room) {
		final String[] options = {getResources().getString(R.string.chat_list_alarm_on_off)};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setCancelable(true);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// There is only one option, so any pick toggles the alarm.
				if (options[which].equals(options[0])) {
					toggleAlarm(room);
				}
			}
		});
		builder.show();
	}
	/**
	 * Selects the row for this room and the current user key, then writes 0 where isAlarm is
	 * nonzero and 1 where it is zero, showing a toast with the new state. For example, a stored
	 * value of 1 becomes 0.
	 */
	private void toggleAlarm(ChatRoom room) {
		DatabaseManager manager = DatabaseManager.getInstance();
		SQLiteDatabase database = manager.openDatabase();
		Cursor cursor = ChatRoomTable.select(database, room.getChatRoomNo(), SessionState.getUserKey());
		if (cursor != null) {
			int isAlarm = cursor.getInt(cursor.getColumnIndex("isAlarm"));
			if (isAlarm > 0) {
				ChatRoomTable.update(database, room.getChatRoomNo(), "isAlarm", 0);
				Toast.makeText(getContext(), "채팅방 알림이 꺼졌습니다", Toast.LENGTH_LONG).show();
			} else {
				ChatRoomTable.update(database, room.getChatRoomNo(), "isAlarm", 1);
				Toast.makeText(getContext(), "채팅방 알림이 켜졌습니다", Toast.LENGTH_LONG).show();
			}
			cursor.close();
			adapter.notifyDataSetChanged();
		} else {
			// A null cursor means no row exists yet, so one is inserted for this room and user,
			// read back, and toggled the same way.
			ChatRoomTable.insert(database, room.getChatRoomNo(), SessionState.getUserKey());
			cursor = ChatRoomTable.select(database, room.getChatRoomNo(), SessionState.getUserKey());
			if (cursor != null) {
				int isAlarm = cursor.getInt(cursor.getColumnIndex("isAlarm"));
				if (isAlarm > 0) {
					ChatRoomTable.update(database, room.getChatRoomNo(), "isAlarm", 0);
					Toast.makeText(getContext(), "채팅방 알림이 꺼졌습니다", Toast.LENGTH_LONG).show();
				} else {
					ChatRoomTable.update(database, room.getChatRoomNo(), "isAlarm", 1);
					Toast.makeText(getContext(), "채팅방 알림이 켜졌습니다", Toast.LENGTH_LONG).show();
				}
				cursor.close();
				adapter.notifyDataSetChanged();
			}
		}
		// Pairs with openDatabase above and runs on both branches.
		manager.closeDatabase();
	}
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chatlist_fragment, container, false);
		initViews(v);
		// The views must exist first, because the request callback uses adapter and
		// swipeRefreshLayout.
		chatRoomListInit();
		return v;
	}
}

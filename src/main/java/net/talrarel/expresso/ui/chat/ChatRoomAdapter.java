package net.talrarel.expresso.ui.chat;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.LinkedList;

import app.car.data.SessionState;
import app.db.ChatTable;
import app.db.ChatRoomTable;
import app.db.DatabaseManager;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

/**
 * Room list with two row types: 0 for open rooms and 1 for the rest. The last message, alarm flag
 * and unread count come from the local database on every bind, not from ChatRoom.
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomViewHolder> {
	private LinkedList<ChatRoom> items;
	private Context context;

	public ChatRoomAdapter(Context context) {
		this.context = context;
		this.items = new LinkedList<>();
	}
	/**
	 * Appends only. Callers clear first to replace the list, and must notify the adapter
	 * themselves.
	 */
	public void addLinkedList(LinkedList<ChatRoom> items) {
		for (ChatRoom item : items) {
			this.items.add(item);
		}
	}
	public ChatRoom getItem(int index) {
		return items.get(index);
	}
	@Override
	public int getItemCount() {
		return items.size();
	}
	@Override
	public int getItemViewType(int position) {
		// Must agree with onCreateViewHolder (0 gives TableRoomViewHolder) and with the casts in
		// onBindViewHolder, which test isOpenRoom again.
		return isOpenRoom(position) ? 0 : 1;
	}
	public void removeAllLinkedList() {
		items.clear();
	}
	@Override
	public void onBindViewHolder(@NonNull ChatRoomViewHolder holder, int position) {
		ChatRoom item = items.get(position);
		if (isOpenRoom(position)) {
			TableRoomViewHolder tHolder = (TableRoomViewHolder) holder;
			// 이미지 설정
			String url = item.getProfile();
			// The profile value is a file name joined to the upload base path. Null or empty uses
			// the default image.
			if (url != null && !url.equals("")) {
				url = net.talrarel.expresso.util.ServerSetting.url("https://media-host.example:18087/ExpressoUpload/") + url;
				// The application context keeps the load from being tied to one activity's
				// lifecycle.
				RequestManager glide = Glide.with(context.getApplicationContext());
				RequestBuilder builder = glide.load(url)
					.transition(withCrossFade());
				builder.apply(RequestOptions.centerCropTransform()
					.error(R.drawable.chat_profile_default_two_large)
					.circleCrop())
					.into(tHolder.profileImage);
			} else {
				tHolder.profileImage.setImageResource(R.drawable.chat_profile_default_two_large);
			}
			// 매장명 설정
			tHolder.tableName.setText(item.getTableName());
			// 메시지 및 글 발송 일자, 과거 발송 메시지 업데이트
			String lastMessage = null;
			int messageType = 0;
			String lastMessageDate = null;
			DatabaseManager manager = DatabaseManager.getInstance();
			SQLiteDatabase database = manager.openDatabase();
			// Read without moving the cursor, so selectForLastData must return it on the row, or
			// null when the room has no messages.
			Cursor cursor = ChatTable.selectForLastData(database, item.getChatRoomNo());
			if (cursor != null) {
				lastMessage = cursor.getString(cursor.getColumnIndex("contents"));
				messageType = cursor.getInt(cursor.getColumnIndex("contentType"));
				lastMessageDate = cursor.getString(cursor.getColumnIndex("createDate"));
				cursor.close();
			}
			if (lastMessage != null) {
				// 유형별 미리보기 (0과 알 수 없는 유형은 비움)
				tHolder.contents.setText("");
				if (messageType != 0) {
					if (messageType == 3 ||
						messageType == 1 ||
						messageType == 2) {
						tHolder.contents.setText(lastMessage);
					} else if (messageType == 4) {
						tHolder.contents.setText("(사진)");
					} else if (messageType == 5) {
						tHolder.contents.setText(context.getResources().getString(R.string.chat_main_order_message_1));
					}
				}
			} else {
				tHolder.contents.setText("");
			}
			// 발송 일자
			if (lastMessageDate != null) {
				// The first 10 characters must be the yyyy-MM-dd part, so a shorter string throws
				// here. An older message shows a short date and a newer one shows time with an
				// AM/PM marker.
				if (DateUtil.isAfterOneDay(DateUtil.stringToDate(lastMessageDate.substring(0, 10)))) {
					String conI = DateUtil.convertDate(lastMessageDate, "yyyy-MM-dd hh:mm", "yy. MM. dd");
					tHolder.date.setText(conI);
				} else {
					String conI = DateUtil.convertDate(lastMessageDate, "yyyy-MM-dd hh:mm", "aa hh:mm");
					tHolder.date.setText(conI);
				}
			} else {
				tHolder.date.setText("");
			}
			// 채팅방 접속자
			tHolder.userCount.setText(String.valueOf(item.getUserCount()));
			// 채팅 알람
			boolean isAlarm = true;
			int newMessageNum = 0;
			cursor = ChatRoomTable.select(database, item.getChatRoomNo(), SessionState.getUserKey());
			manager.closeDatabase();
			if (cursor != null) {
				isAlarm = (cursor.getInt(cursor.getColumnIndex("isAlarm")) > 0) ? true : false;
				newMessageNum = cursor.getInt(cursor.getColumnIndex("newMessageNum"));
				cursor.close();
			}
			// 알람 부분
			if (isAlarm) {
				tHolder.alarmIcon.setVisibility(View.GONE);
			} else {
				tHolder.alarmIcon.setVisibility(View.VISIBLE);
			}
			// 메세지 카운트
			if (newMessageNum == 0) {
				tHolder.messageCount.setVisibility(View.GONE);
			} else {
				tHolder.messageCount.setVisibility(View.VISIBLE);
				tHolder.messageCount.setText(String.valueOf(newMessageNum));
			}
		} else {
			UserRoomViewHolder uHolder = (UserRoomViewHolder) holder;
			// 이미지 부분: 그룹 채팅일 경우 이미지를 별도로 설정하지 않는다
			if (item.getUserCount() > 2) {
				// 이미지가 없으므로 그룹 채팅 기본 이미지를 사용함
				uHolder.profileImage.setImageResource(R.drawable.chat_profile_default_two_large);
			} else {
				// getProfilePath marks no image with "". equals is called on its result, so it
				// must not be null.
				String url = ImageUtil.getProfilePath(item.getProfile());
				if (!url.equals("")) {
					String signature = PreferenceStore.readFromPreferences(context.getApplicationContext(),
						PreferenceStore.PROFILE_SIGNATURE, null);
					RequestManager glide = Glide.with(context.getApplicationContext());
					RequestBuilder builder = glide.load(url)
						.transition(withCrossFade());
					builder.apply(RequestOptions.centerCropTransform()
						.signature(new ObjectKey(signature))
						.error(R.drawable.chat_profile_default_one_large)
						.circleCrop())
						.into(uHolder.profileImage);
				} else {
					uHolder.profileImage.setImageResource(R.drawable.chat_profile_default_one_large);
				}
			}
			// 매장명 설정
			uHolder.tableName.setText(item.getTableName());
			// 유저명 설정
			uHolder.userName.setText(item.getTitle());
			// 메시지 및 글 발송 일자, 과거 발송 메시지 업데이트
			String lastMessage = null;
			int messageType = 0;
			String lastMessageDate = null;
			DatabaseManager manager = DatabaseManager.getInstance();
			SQLiteDatabase database = manager.openDatabase();
			Cursor cursor = ChatTable.selectForLastData(database, item.getChatRoomNo());
			if (cursor != null) {
				lastMessage = cursor.getString(cursor.getColumnIndex("contents"));
				messageType = cursor.getInt(cursor.getColumnIndex("contentType"));
				lastMessageDate = cursor.getString(cursor.getColumnIndex("createDate"));
				cursor.close();
			}
			if (lastMessage != null) {
				// 유형별 미리보기 (0과 알 수 없는 유형은 비움)
				uHolder.contents.setText("");
				if (messageType != 0) {
					if (messageType == 3 ||
						messageType == 1 ||
						messageType == 2) {
						uHolder.contents.setText(lastMessage);
					} else if (messageType == 4) {
						uHolder.contents.setText("(사진)");
					} else if (messageType == 5) {
						uHolder.contents.setText(context.getResources().getString(R.string.chat_main_order_message_1));
					}
				}
			} else {
				uHolder.contents.setText("");
			}
			// 발송 일자
			if (lastMessageDate != null) {
				if (DateUtil.isAfterOneDay(DateUtil.stringToDate(lastMessageDate.substring(0, 10)))) {
					String conI = DateUtil.convertDate(lastMessageDate, "yyyy-MM-dd hh:mm", "yy. MM. dd");
					uHolder.date.setText(conI);
				} else {
					String conI = DateUtil.convertDate(lastMessageDate, "yyyy-MM-dd hh:mm", "aa hh:mm");
					uHolder.date.setText(conI);
				}
			} else {
				uHolder.date.setText("");
			}
			// 채팅방 접속자
			uHolder.userCount.setText(String.valueOf(item.getUserCount()));
			// 채팅 알람
			boolean isAlarm = true;
			int newMessageNum = 0;
			cursor = ChatRoomTable.select(database, item.getChatRoomNo(), SessionState.getUserKey());
			manager.closeDatabase();
			if (cursor != null) {
				isAlarm = (cursor.getInt(cursor.getColumnIndex("isAlarm")) > 0) ? true : false;
				newMessageNum = cursor.getInt(cursor.getColumnIndex("newMessageNum"));
				cursor.close();
			}
			// 알람 부분
			if (isAlarm) {
				uHolder.alarmIcon.setVisibility(View.GONE);
			} else {
				uHolder.alarmIcon.setVisibility(View.VISIBLE);
			}
			// 메세지 카운트
			if (newMessageNum == 0) {
				uHolder.messageCount.setVisibility(View.GONE);
			} else {
				uHolder.messageCount.setVisibility(View.VISIBLE);
				uHolder.messageCount.setText(String.valueOf(newMessageNum));
			}
		}
	}
	@NonNull
	@Override
	public ChatRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view;
		if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatlist_rv_table_room, parent, false);
			return new TableRoomViewHolder(view);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatlist_rv_user_room, parent, false);
			return new UserRoomViewHolder(view);
		}
	}

	/**
	 * Common base type so one adapter can return either holder.
	 */
	public class ChatRoomViewHolder extends RecyclerView.ViewHolder {
		public ChatRoomViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}
	private class TableRoomViewHolder extends ChatRoomViewHolder {
		ImageView profileImage;
		TextView tableName;
		TextView contents;
		TextView userCount;
		ImageView alarmIcon;
		TextView date;
		TextView messageCount;

		public TableRoomViewHolder(@NonNull View itemView) {
			super(itemView);
			profileImage = itemView.findViewById(R.id.chatlist_profile);
			tableName = itemView.findViewById(R.id.chatlist_table_name);
			contents = itemView.findViewById(R.id.chatlist_contents);
			userCount = itemView.findViewById(R.id.chatlist_count_user);
			alarmIcon = itemView.findViewById(R.id.chatlist_alarm);
			date = itemView.findViewById(R.id.chatlist_date);
			messageCount = itemView.findViewById(R.id.chatlist_count_message);
		}
	}
	private class UserRoomViewHolder extends ChatRoomViewHolder {
		ImageView profileImage;
		TextView tableName;
		TextView userName;
		TextView contents;
		TextView userCount;
		ImageView alarmIcon;
		TextView date;
		TextView messageCount;

		public UserRoomViewHolder(@NonNull View itemView) {
			super(itemView);
			profileImage = itemView.findViewById(R.id.chatlist_profile);
			tableName = itemView.findViewById(R.id.chatlist_table_name);
			userName = itemView.findViewById(R.id.chatlist_user_name);
			contents = itemView.findViewById(R.id.chatlist_contents);
			userCount = itemView.findViewById(R.id.chatlist_count_user);
			alarmIcon = itemView.findViewById(R.id.chatlist_alarm);
			date = itemView.findViewById(R.id.chatlist_date);
			messageCount = itemView.findViewById(R.id.chatlist_count_message);
		}
	}
	/**
	 * position must be a valid index into items.
	 */
	private boolean isOpenRoom(int position) {
		if (getItem(position).isOpenChatRoom()) {
			return true;
		} else {
			return false;
		}
	}
}

/*
 * Binds a list of tables to rows showing an image, the table name and a member count. Rows are
 * appended through addArrayList and then drawn by the standard RecyclerView inflate-and-bind
 * cycle. Tapping a row hands the table to ChatAddUserActivity through startActivitySingleClear
 * under the key "CHAT_ADD_USER", which is the extra ChatAddUserActivity.onCreate reads. Tapping a
 * table image opens PhotoViewActivity with the image's full URL. The context must be a
 * ChatAddTableActivity, because both click handlers cast it to reach startActivitySingleClear.
 */
package net.talrarel.expresso.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;

public class ChatAddTableAdapter extends RecyclerView.Adapter<ChatAddTableAdapter.ChatAddTableViewHolder> {

	/**
	 * It must be a ChatAddTableActivity for the click casts to work. Glide is given its
	 * application context instead, so image loads are not tied to this context's lifecycle.
	 */
	private Context context;

	private ArrayList<Tables> tables;

	public ChatAddTableAdapter(Context context) {
		this.context = context;
		this.tables = new ArrayList<>();
	}

	/**
	 * Appends in order without clearing or removing duplicates. The caller has to call
	 * notifyDataSetChanged afterwards for the list to redraw, as loadTables does.
	 */
	public void addArrayList(ArrayList<Tables> tables) {
		for (Tables table : tables) {
			this.tables.add(table);
		}
	}

	public Tables getItem(int position) {
		return tables.get(position);
	}

	public class ChatAddTableViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout layout;
		RoundedImageView tableImage;
		TextView tableName;
		TextView countUser;

		public ChatAddTableViewHolder(View itemView) {
			super(itemView);

			layout = (RelativeLayout) itemView.findViewById(R.id.chat_add_table_layout);
			tableImage = (RoundedImageView) itemView.findViewById(R.id.chat_add_table_table_image);
			tableName = (TextView) itemView.findViewById(R.id.chat_add_table_table_name);
			countUser = (TextView) itemView.findViewById(R.id.chat_add_table_count_user);
		}
	}

	@Override
	public ChatAddTableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.chat_add_table_rv, parent, false);
		return new ChatAddTableViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ChatAddTableViewHolder holder, int position) {
		// Final so the anonymous click listeners capture the item bound at this position.
		final Tables table = tables.get( position );

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ChatAddTableActivity)context).startActivitySingleClear(context, ChatAddUserActivity.class, "CHAT_ADD_USER", table);
			}
		});

		// A null or empty profile takes the else branch and shows the default table image.
		if ( table.getProfile() != null && !table.getProfile().equals("") ) {
			// The result of ServerSetting.url and the profile path are joined by plain string
			// concatenation, with no separator added.
			RequestBuilder<Drawable> builder = Glide.with(context.getApplicationContext()).load(net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + table.getProfile()).transition(DrawableTransitionOptions.withCrossFade());
			RequestOptions options = new RequestOptions();

			builder.apply(options.centerCropTransform()).into(holder.tableImage);

			holder.tableImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ChatAddTableActivity)context).startActivitySingleClear(context, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + table.getProfile());
				}
			});
		} else {
			// Holders are recycled, so this branch undoes everything the image branch may have set
			// on the same view. Clearing cancels any pending Glide load that could otherwise land
			// here late. It also removes the photo click listener and resets the scale type before
			// showing the default drawable.
			Glide.with(context.getApplicationContext()).clear(holder.tableImage);
			holder.tableImage.setOnClickListener(null);
			holder.tableImage.setClickable(false);
			holder.tableImage.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.tableImage.setImageResource(R.drawable.tablelist_default_table_image);
		}

		holder.tableName.setText( table.getTableName() );
		// The count is turned into text so setText never receives a bare int, which TextView would
		// treat as a string resource ID.
		holder.countUser.setText( String.valueOf( table.getMemberCount() ) );
	}

	@Override
	public int getItemCount() {
		return this.tables.size();
	}

}

/*
 * Feeds a RecyclerView whose row 0 is always a notice header and whose other rows are posts, so
 * posts are read at position minus one. Callers fill the notices and posts lists through the add
 * methods and set tables; nothing here notifies the RecyclerView of changes, so refreshing the
 * list is left to the caller. The header shows one clickable title per notice whose first message
 * has type 1, and it hides itself when there are no notices. Each post row shows the author's
 * picture, name, time, up to two preview messages and the reply count. Taps open the post, author
 * or reply screens through the hosting TableMainActivity.
 */
package net.talrarel.expresso.ui.table.tablemain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.Date;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.PostMessage;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.bean.User;
import net.talrarel.expresso.ui.table.tablenewpost.PostImageView;
import net.talrarel.expresso.ui.table.tablenotice.TableNoticeActivity;
import net.talrarel.expresso.ui.table.tablepost.TablePostActivity;
import net.talrarel.expresso.ui.table.tablepost.MessageTextView;
import net.talrarel.expresso.ui.table.tablereply.TableReplyActivity;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.util.DateUtil;

public class TableMainAdapter extends RecyclerView.Adapter<TableMainAdapter.BaseHolder> {

	/**
	 * Must be a TableMainActivity: every click handler casts it to call startActivitySingleClear.
	 */
	private Context context;
	private ArrayList<TablePost> notices;
	private ArrayList<TablePost> posts;
	/**
	 * Read only when the notice button is tapped, so it must be set before that tap.
	 */
	private Tables tables;

	public class BaseHolder extends RecyclerView.ViewHolder {

		public BaseHolder(View view) {
			super(view);
		}
	}

	private class HeaderHolder extends BaseHolder {
		LinearLayout headerLayout;
		LinearLayout noticeContainer;
		LinearLayout noticeButton;

		public HeaderHolder(View view) {
			super(view);
			headerLayout = (LinearLayout) view.findViewById(R.id.table_main_header_layout);
			noticeButton = (LinearLayout) view.findViewById(R.id.table_main_header_notice);
			noticeContainer = (LinearLayout) view.findViewById(R.id.table_main_header_notice_layout);
		}
	}

	private class ContentsHolder extends BaseHolder {
		RelativeLayout postLayout;
		ImageView userProfile;
		TextView userName, createTime;
		LinearLayout briefLayout, replyLayout;
		TextView replyText;

		public ContentsHolder(View view) {
			super(view);
			postLayout = (RelativeLayout) view.findViewById(R.id.table_main_contents_post_layout);
			userProfile = (ImageView) view.findViewById(R.id.table_main_contents_user_profile);
			userName = (TextView) view.findViewById(R.id.table_main_contents_user_name);
			createTime = (TextView) view.findViewById(R.id.table_main_contents_time);
			briefLayout = (LinearLayout) view.findViewById(R.id.table_main_contents_post_brief_layout);
			replyLayout = (LinearLayout) view.findViewById(R.id.table_main_contents_reply);
			replyText = (TextView) view.findViewById(R.id.table_main_contents_reply_text);
		}
	}

	/**
	 * @param context 상위 액티비티의 참조 컨텍스트
	 */
	public TableMainAdapter(Context context) {
		this.context = context;
		notices = new ArrayList<>();
		posts = new ArrayList<>();
	}

	/**
	 * The post must have at least one message, since the title is the subject of message 0. The
	 * view is inflated with no parent because the caller adds it to the notice container.
	 */
	private View createNoticeView(final TablePost post) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View noticeResult = inflater.inflate(R.layout.table_main_rv_header_notice_layout, null, false);
		final TextView noticeTitle = (TextView) noticeResult.findViewById(R.id.table_main_header_notice_title);
		noticeTitle.setText(((PostMessage)post.getPostMessages().get(0)).getSubject());

		noticeResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TableMainActivity)context).startActivitySingleClear(context, TablePostActivity.class, "TABLE_POST", post);
			}
		});

		return noticeResult;
	}

	public void addNotice(TablePost notice) {
		notices.add(notice);
	}

	public void addPost(TablePost post) {
		posts.add(post);
	}

	/**
	 * Appends after the existing posts, keeping their order.
	 */
	public void addPostArrayList(ArrayList<TablePost> posts) {
		for (TablePost post : posts) {
			this.posts.add(post);
		}
	}

	// 어댑터 리스트뷰 등록된 아이템들 삭제
	public void clearArrayList() {
		notices.clear();
		posts.clear();
	}

	/**
	 * Post count without the header row, unlike getItemCount.
	 */
	public int getContentsCount() {
		return posts.size();
	}

	@Override
	public int getItemCount() {
		// Adds one for the header row, so the list has a row even with no posts; for example, 3
		// posts give 4 rows.
		return posts.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 a post; onCreateViewHolder inflates by these same
		// values.
		if (isHeader(position))
		{
			return 0;
		}
		return 1;
	}

	public boolean isHeader(int position) {
		return position == 0;
	}

	public void setTables(Tables tables) {
		this.tables = tables;
	}

	// 뷰를 재활용할 때 각 아이템에 데이터를 다시 바인딩하여 표시
	@Override
	public void onBindViewHolder(BaseHolder viewHolder, int position) {
		if (isHeader(position)) {
			final HeaderHolder holder = (HeaderHolder) viewHolder;

			// With no notices the header is hidden but still occupies position 0, so the offset of
			// one for posts still holds.
			if (notices.size() == 0) {
				holder.headerLayout.setVisibility(View.GONE);
			} else {
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.noticeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((TableMainActivity)context).startActivitySingleClear(context, TableNoticeActivity.class, "TABLE_NOTICE", tables.getTableNo());
					}
				});

				// Cleared first because holders are reused; otherwise titles from an earlier bind
				// would pile up.
				holder.noticeContainer.removeAllViews();

				for (final TablePost postItem : notices) {
					// Notices with no messages, or whose first message is not type 1, are skipped,
					// which also guarantees createNoticeView finds message 0.
					if(postItem.getPostMessages() != null && postItem.getPostMessages().size() > 0) {
						if (((PostMessage)postItem.getPostMessages().get(0)).getType() == 1) {
							holder.noticeContainer.addView(createNoticeView(postItem));
						}
					}
				}
			}
		} else {

			final ContentsHolder holder = (ContentsHolder) viewHolder;

			// Row 1 shows posts[0] because row 0 is the header.
			final TablePost savedPost = posts.get(position - 1);

			holder.postLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((TableMainActivity)context).startActivitySingleClear(context, TablePostActivity.class, "TABLE_POST", savedPost);
				}
			});

			String profilePath = ImageUtil.getProfilePath(savedPost.getUserProfile());
			// An empty path means no profile picture. Any pending Glide load on this reused view
			// is cleared before the default icon is set, so an older request cannot overwrite it.
			if (!profilePath.equals("")) {
				// The stored signature becomes part of Glide's cache key, so a new signature makes
				// profile pictures load fresh instead of from cache.
				String signature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);
				Glide.with(context.getApplicationContext()).load(profilePath).transition(DrawableTransitionOptions.withCrossFade())
						.apply(RequestOptions.centerCropTransform().signature(new ObjectKey(signature)).error(R.drawable.table_profile_default)
								.circleCrop()).into(holder.userProfile);
			} else {
				Glide.with(context.getApplicationContext()).clear(holder.userProfile);
				holder.userProfile.setImageResource(R.drawable.table_profile_default);
			}

			holder.userProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the user key is filled in; the user info screen receives this partial
					// object.
					User me = new Ac_tbm_acc();
					me.setUserKey(savedPost.getUserKey());
					((TableMainActivity)context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", me);
				}
			});

			holder.userName.setText(savedPost.getUserName());

			// createDate holds epoch milliseconds as a string; a non-numeric value throws
			// NumberFormatException here.
			holder.createTime.setText(DateUtil.changeDateFormat(new Date(Long.parseLong(savedPost.getCreateDate())), "yy-MM-dd  aa hh:mm"));

			// Cleared for the same reuse reason as the notice container.
			holder.briefLayout.removeAllViews();

			ArrayList<PostMessage> messages = savedPost.getPostMessages();

			if (messages != null && messages.size() > 0) {
				// 미리보기에는 처음 두 메시지까지만 표시
				for (int i = 0; i < messages.size(); i++) {
					// Type 1 is text and type 2 an image; other types add nothing but still use up
					// one of the two slots. For example, types [3, 1, 2] show only the text at
					// index 1.
					if (messages.get(i).getType() == 1) {
						TextView textSample = new MessageTextView(context, false);
						textSample.setText(messages.get(i).getContent());
						holder.briefLayout.addView(textSample);
					} else if (messages.get(i).getType() == 2) {
						ImageView imageSample = new PostImageView(context, false);
						if (messages.get(i).getContent() != null && !messages.get(i).getContent().equals("")) {

							// GIF content is loaded through asGif so it plays as an animation;
							// DATA disk caching keeps the downloaded source.
							if(messages.get(i).getContent().contains(".gif")) {
								Glide.with(context.getApplicationContext()).asGif().load(net.talrarel.expresso.util.ServerSetting.url("https://uploads.example:18087/upload/") + messages.get(i).getContent())
										.transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.DATA))
										.into(imageSample);
							} else {
								Glide.with(context.getApplicationContext()).load(net.talrarel.expresso.util.ServerSetting.url("https://uploads.example:18087/upload/") + messages.get(i).getContent())
										.transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.DATA))
										.into(imageSample);
							}
						} else {
							// Null or empty content shows a not-found icon, centred without
							// cropping.
							imageSample.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							imageSample.setImageResource(R.drawable.table_post_image_not_found_icon);
						}

						holder.briefLayout.addView(imageSample);
					}

					if (i == 1) {
						break;
					}
				}
			}

			holder.replyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((TableMainActivity)context).startActivitySingleClear(context, TableReplyActivity.class, "TABLE_POST_REPLY", savedPost);
				}
			});
			holder.replyText.setText(String.valueOf(savedPost.getReplyCount()));
		}
	}

	// 새 뷰홀더가 필요할 때 viewType에 맞는 item layout을 인플레이트 해서 만들어 놓음
	@Override
	public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView;

		if (viewType == 0) {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_main_rv_header, parent, false);
			return new HeaderHolder(itemView);
		} else {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_main_rv_contents, parent, false);
			return new ContentsHolder(itemView);
		}
	}
}

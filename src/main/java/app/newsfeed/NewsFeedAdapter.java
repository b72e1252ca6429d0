/*
 * Feeds a RecyclerView of news feed posts. Each row shows the table name, the author's profile
 * image, name and post time, up to two content pieces and a reply count. The fragment fills the
 * list with addArrayList or removeAllArrayList and must then call notifyDataSetChanged itself,
 * because neither method notifies. During binding, the post's table user grade decides what a tap
 * does: null or UG104 shows a toast, and any other grade opens the post or reply screen.
 * Navigation goes through MainActivity's startActivitySingleClear, so the context passed in must
 * be a MainActivity.
 */
package app.newsfeed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.News_feed_contents_report_Dialog;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.PostMessage;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.bean.User;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;
import net.talrarel.expresso.ui.table.tablepost.MessageTextView;
import net.talrarel.expresso.ui.table.tablepost.TablePostActivity;
import net.talrarel.expresso.ui.table.tablenewpost.PostImageView;
import net.talrarel.expresso.ui.table.tablereply.TableReplyActivity;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.BaseViewHolder> {

    /**
     * Common parent for both row kinds, so onCreateViewHolder can return either one under a single
     * adapter type.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Backs every row. isHeader gives false for every position, so each position is an index into
     * this list.
     */
    private ArrayList<TablePost> items;
    private Context context;
    /**
     * Holds the dialog opened by the latest report tap; each tap replaces it with a new dialog.
     */
    private News_feed_contents_report_Dialog reportDialog;


    public NewsFeedAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }


    /**
     * ArrayList 관련 메소드
     */
    public void addArrayList(ArrayList<TablePost> items) {
        // Appends in the given order after the existing posts. The adapter is not notified here.
        for (TablePost item : items) {
            this.items.add(item);
        }
    }

    public void removeAllArrayList() {
        this.items.clear();
    }

    /**
     * Same value as getItemCount, since no row is taken by a header.
     */
    public int getContentsCount() {
        return items.size();
    }

    //현재 데이터 개수
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is chosen only when isHeader is true. As isHeader is written, every position
        // gives type 1.
        if (isHeader(position)) { // type 0 : header
            return 0;
        } else { // type 1 : contents
            return 1;
        }
    }

    public boolean isHeader(int position) {
        return false;
    }

    //해당 위치의 뷰홀더 생성
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // The view type picks both the layout and the holder class. onBindViewHolder later casts
        // back to the holder that matches.
        if (viewType == 0) { // header
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_feed_rv_header,
                    parent, false);
            return new HeaderViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_feed_rv_contents,
                    parent, false);
            return new ContentViewHolder(v);
        }
    }


    //해당 위치 데이터를 삽입
    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, final int position) {
        if (isHeader(position)) { // header
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        } else {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // The position reads the post directly, because no header shifts the indices.
            final TablePost post = items.get(position);

            // 테이블
            contentViewHolder.tableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//클릭했을때
                    // Only the table number and the reader's grade are copied into a new Tables
                    // bean for the table screen.
                    Tables table = new Tables();
                    table.setTableNo(post.getTableNo());
                    table.setUserGrade(post.getTableUserGrade());

                    ((MainActivity) context).startActivitySingleClear(context, TableMainActivity.class, "TABLE_MAIN", table);
                }
            });
            contentViewHolder.tableName.setText(post.getTableName());

            // The three grade branches set a listener each, so a recycled row never keeps a
            // previous post's click action. Null means not joined and UG104 means waiting for
            // approval, as the toasts say.
            if (post.getTableUserGrade() == null) {
                // 가입 x
                contentViewHolder.postLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "테이블에 가입하셔야 글 내용을 볼 수 있습니다", Toast.LENGTH_LONG).show();
                    }
                });
            } else if (post.getTableUserGrade().equals("UG104")) {
                // 가입 대기
                contentViewHolder.postLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "테이블 관리자에 의해 가입 승인이 되어야 글 내용을 볼 수 있습니다", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                contentViewHolder.postLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).startActivitySingleClear(context, TablePostActivity.class, "TABLE_POST", post);
                    }
                });
            }

            // 유저 프로필 이미지
            String path = ImageUtil.getProfilePath(post.getUserProfile());

            // An empty path skips Glide and shows the bundled default avatar.
            if (!path.equals("")) {

                // The stored profile signature becomes part of Glide's cache key. Changing it
                // makes Glide fetch the image again even though the path is unchanged.
                String signature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);

                com.bumptech.glide.request.RequestOptions options = new RequestOptions()
                        .centerCropTransform()
                        .signature(new com.bumptech.glide.signature.ObjectKey(signature))
                        .circleCrop()
                        .error(R.drawable.table_profile_default);

                // Loading with the application context ties the request to the app rather than to
                // the activity's lifecycle.
                com.bumptech.glide.Glide.with(context.getApplicationContext())
                        .load(path)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(contentViewHolder.profileImage);

            } else {
                // Set on every bind, so a recycled row never shows the previous author's picture.
                contentViewHolder.profileImage.setImageResource(R.drawable.news_feed_profile_default);
            }

            contentViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the user key is filled in before the user info screen opens.
                    User userAcc = new Ac_tbm_acc();

                    userAcc.setUserKey(post.getUserKey());

                    ((MainActivity) context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", userAcc);
                }
            });

            // 유저 이름
            contentViewHolder.userName.setText(post.getUserName());

            // 시간
            contentViewHolder.timeText.setText(DateUtil.changeDateFormat(new Date(Long.parseLong(post.getCreateDate())), "yy-MM-dd  aa hh:mm"));

            // 글 내용
            contentViewHolder.briefLayout.removeAllViews();
            // briefLayout was emptied just above, so views from a recycled row don't pile up.
            ArrayList<PostMessage> messages = post.getPostMessages();

            // Type 1 adds a text view and type 2 adds an image view. Any other type adds nothing
            // but still counts toward the two-item limit.
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getType() == 1) { // 글
                        MessageTextView textView = new MessageTextView(context, false);
                        textView.setText(messages.get(i).getContent());
                        contentViewHolder.briefLayout.addView(textView);
                    } else if (messages.get(i).getType() == 2) { // 이미지
                        PostImageView imageView = new PostImageView(context, false);

                        // Null or empty content shows a not-found icon, centered and never scaled
                        // up.
                        if (messages.get(i).getContent() == null || messages.get(i).getContent().equals("")) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.table_post_image_not_found_icon);
                        } else {
                            // Content that contains .gif is loaded with asGif so it animates. Both
                            // branches build the address from ServerSetting.url followed by the
                            // content and keep the original data in Glide's disk cache.
                            if (messages.get(i).getContent().contains(".gif")) {
                                com.bumptech.glide.Glide.with(context.getApplicationContext())
                                        .asGif()
                                        .load(net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/ExpressoUpload/") + messages.get(i).getContent())
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions().centerCropTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
                                        .into(imageView);
                            } else {
                                com.bumptech.glide.Glide.with(context.getApplicationContext())
                                        .load(net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/ExpressoUpload/") + messages.get(i).getContent())
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions().centerCropTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
                                        .into(imageView);
                            }
                        }

                        // The view is added right away, and Glide fills it in when the load
                        // completes.
                        contentViewHolder.briefLayout.addView(imageView);
                    }

                    // Stops after index 1, so at most the first two messages are looked at,
                    // whatever their types.
                    if (i == 1) { // 글, 이미지 두개까지만 보여줌
                        break;
                    }
                }
            }

            // 댓글 보기
            if(post.getTableUserGrade() == null){
                // Applies the same grade rule as the post area, here to the reply area.
                contentViewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "테이블에 가입하셔야 댓글 내용을 볼 수 있습니다", Toast.LENGTH_LONG).show();
                    }
                });
            } else if(post.getTableUserGrade().equals("UG104")) {
                contentViewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "테이블 관리자에 의해 가입 승인이 되어야 댓글 내용을 볼 수 있습니다", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                contentViewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).startActivitySingleClear(context, TableReplyActivity.class, "TABLE_POST_REPLY", post);
                    }
                });
            }
            // 신고 버튼
            contentViewHolder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<PostMessage> postMessages = post.getPostMessages();
                    // The report text is the first message's content. When that message is an
                    // image, the content is its file path rather than text.
                    String postContent = (postMessages == null || postMessages.isEmpty()) ? null : postMessages.get(0).getContent();

                    if (postContent == null || postContent.equals("")) {
                        // An empty body is replaced with a fixed placeholder, so the dialog always
                        // gets a non-empty string.
                        postContent = "값이없음";
                    }

                    // The table and post numbers are turned into strings for the dialog with
                    // String.valueOf.
                    reportDialog = new News_feed_contents_report_Dialog(context, String.valueOf(post.getTableNo()), String.valueOf(post.getTablePostNo()), postContent);
                    reportDialog.setCancelable(true);
                    // requireNonNull makes a dialog without a window fail here, before the gravity
                    // is set.
                    Objects.requireNonNull(reportDialog.getWindow()).setGravity(Gravity.CENTER);
                    reportDialog.show();

                }

            });

            // 댓글 개수
            contentViewHolder.replyCountText.setText(String.valueOf(post.getReplyCount()));

        }
    }

    private class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout headerLayout = itemView.findViewById(R.id.news_feed_header_layout);
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values and
     * listeners.
     */
    private class ContentViewHolder extends BaseViewHolder {
        RelativeLayout tableLayout;
        TextView tableName;

        RelativeLayout postLayout;
        ImageView profileImage;
        TextView userName;
        TextView timeText;
        LinearLayout briefLayout;
        LinearLayout replyLayout;
        TextView replyCountText;

        TextView reportButton;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tableLayout = itemView.findViewById(R.id.news_feed_contents_table_layout);
            tableName = itemView.findViewById(R.id.news_feed_contents_table_name);

            postLayout = itemView.findViewById(R.id.news_feed_contents_post_layout);
            profileImage = itemView.findViewById(R.id.news_feed_contents_user_profile);
            userName = itemView.findViewById(R.id.news_feed_contents_user_name);
            timeText = itemView.findViewById(R.id.news_feed_contents_time);
            briefLayout = itemView.findViewById(R.id.news_feed_contents_post_brief_layout);

            replyLayout = itemView.findViewById(R.id.news_feed_contents_reply);
            replyCountText = itemView.findViewById(R.id.news_feed_contents_reply_text);

            reportButton = itemView.findViewById(R.id.news_feed_contents_report);
        }
    }

}

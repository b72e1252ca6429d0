/*
 * Lets WebView JavaScript open three native screens by passing JSON: a table's main screen, a
 * post's detail and a post's reply list. Each method turns its string into a bean with Gson, logs
 * the bean serialized again, and starts the target activity with the bean as an extra under a
 * fixed key. The three methods differ only in bean type, target activity and extra key. The two
 * post methods share the TablePost type.
 */
package app.jsbridge.table;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;
import net.talrarel.expresso.ui.table.tablepost.TablePostActivity;
import net.talrarel.expresso.ui.table.tablereply.TableReplyActivity;

public class TableJsBridge {

    private Context context;

    public TableJsBridge(Context context, WebView webView) {
        this.context = context;
    }

    /**
     * 테이블 정보를 받아 테이블 메인으로 이동
     *
     * @param table 테이블 정보 json
     */
    @JavascriptInterface
    public void moveTableInfo(String table) {
        Tables tables;

        // Malformed JSON makes Gson throw JsonSyntaxException, which leaves the bridge method
        // before any screen starts.
        tables = new Gson().fromJson(table, Tables.class);

        Log.d("테이블값 변환", "" + new Gson().toJson(tables));

        Intent intent = new Intent(context, TableMainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task has the
        // screens above it removed and receives the new intent, instead of a second copy being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This putExtra call compiles only if Tables is Serializable or Parcelable. TABLE_MAIN is
        // the key the table screen must read.
        intent.putExtra("TABLE_MAIN", tables);
        context.startActivity(intent);

    }

    /**
     * 테이블 글 상세보기
     *
     * @param detail 글 정보 json
     */
    @JavascriptInterface
    public void tablePostDetail(String detail) {
        TablePost post;

        post = new Gson().fromJson(detail, TablePost.class);

        Log.d("테이블값 변환", "" + new Gson().toJson(post));

        Intent intent = new Intent(context, TablePostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Same bean type as the reply method, but it goes under TABLE_POST to the post detail
        // screen.
        intent.putExtra("TABLE_POST", post);
        context.startActivity(intent);

    }

    /**
     * 테이블 댓글 화면으로 이동
     *
     * @param reply 글 정보 json
     */
    @JavascriptInterface
    public void tablePostreply(String reply) {
        TablePost post;

        post = new Gson().fromJson(reply, TablePost.class);

        Log.d("테이블 댓글", "" + new Gson().toJson(post));

        Intent intent = new Intent(context, TableReplyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The reply screen gets the parsed post under TABLE_POST_REPLY.
        intent.putExtra("TABLE_POST_REPLY", post);
        context.startActivity(intent);

    }

}

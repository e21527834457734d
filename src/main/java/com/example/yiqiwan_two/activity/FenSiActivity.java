/*
 * Follower list screen built on ShouGuanFenActivity. It sets the title, switches the inherited
 * adapter to its fensi mode, and overrides the list request and the item handlers. query()
 * requests the first 20 entries for mUid and hands the results to the inherited onQueryListener.
 * Tapping an avatar opens UserInfoActivity for that row's author. onClicks toggles following of
 * the author and writes the new state back into the adapter's items.
 */
package com.example.yiqiwan_two.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.GuanZhuAndCancelParams;
import com.example.yiqiwan_two.client.params.GuanZhuAndFenSiListParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GuanZhuAndCancelResult;

import java.util.List;

public class FenSiActivity extends ShouGuanFenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Of the three adapter mode flags only fensi is set true.
        mTvTitle.setText("粉丝");
        mShouGuanFenAdapter.collection = false;
        mShouGuanFenAdapter.guanzhu = false;
        mShouGuanFenAdapter.fensi = true;
    }

    @Override
    public void fanHui() {
        finish();
    }

    @Override
    public void query() {
        // Requests list type 2 from offset "0" with length 20, so only the first 20 entries are
        // loaded. The results go to the inherited onQueryListener.
        GuanZhuAndFenSiListParams params = new GuanZhuAndFenSiListParams(mTheApplication);
        params.setUid(mUid);
        params.setType(2);
        params.setOffset("0");
        params.setLength(20);
        params.setHandler(mHandler);
        params.setQueryListener(onQueryListener);
        mQueryModel.queryGuanZhuAndFenSiList(params);
    }

    @Override
    public void onImageClick(int pos) {
        // The bounds and null checks skip taps on positions outside the list or on rows without an
        // author. The extras carry the author's id, icon URL and name to the profile screen.
        if (pos >= 0 && pos < mShouGuanFenAdapter.getItems().size()) {
            GongLuoBean item = mShouGuanFenAdapter.getItem(pos);
            if (item != null) {
                Author author = item.getAuthor();
                if (author != null) {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("uid", author.getId());
                    intent.putExtra("author_url", author.getIconUrl());
                    intent.putExtra("uname", author.getName());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClicks(final GongLuoBean gongluo) {
        // Maps the author's current guanZhu value to the opposite operation: 1 sends operation 2,
        // and 2 sends operation 1. Any other value leaves the operation unset.
        GuanZhuAndCancelParams params = new GuanZhuAndCancelParams(mTheApplication);
        params.setId(gongluo.getAuthor().getId());
        if (gongluo.getAuthor().getGuanZhu() == 1) {
            params.setOperation(2);
        } else if (gongluo.getAuthor().getGuanZhu() == 2) {
            params.setOperation(1);
        }
        params.setHandler(mHandler);
        params.setQueryListener(new QueryListener() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQueryError(String code) {
            }

            @Override
            public void onQueryEnd(BaseResult result) {
                // Finds the tapped bean in the adapter's list with indexOf and stores the server's
                // fellow value as the author's new guanZhu, then hands the list back to the
                // adapter. Errors and cancellations are ignored without any feedback.
                if (result != null) {
                    GuanZhuAndCancelResult res = (GuanZhuAndCancelResult) result;
                    List<GongLuoBean> items = mShouGuanFenAdapter.getItems();
                    int index = items.indexOf(gongluo);
                    items.get(index).getAuthor().setGuanZhu(res.getFellow());
                    mShouGuanFenAdapter.setItems(items);
                }
            }

            @Override
            public void onQueryCanceled() {
            }
        });
        mQueryModel.queryGuanZhuAndCancel(params);
    }
}

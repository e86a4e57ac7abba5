/*
 * Side dialog listing two choices, "all books" and "downloaded", for MyBookFragment. The index of
 * the chosen row is returned as the string extra "myBookRightId" with RESULT_OK, and the fragment
 * reads it in onActivityResult. The highlighted row comes from the static myBookButtonFlag, which
 * the fragment resets to 0 each time it sets up the side button, so the two classes share the
 * selection through that field. Tapping the highlighted row, the close area or back closes with
 * RESULT_OK and no extra.
 */
package com.lorlaro.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.KidButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MyBookRightActivity extends BaseDialogActivity {
    /**
     * Request code the fragment uses when it opens this dialog.
     */
    public static int myBookRightResult = 5524;
    /**
     * Index of the highlighted row; it is static, so it persists between openings until the
     * fragment resets it.
     */
    public static int myBookButtonFlag = 0;
    public static String cateId = "";
    @ViewInject(R.id.my_book_right_list)
    private ListView listView;
    private BookRightAdapter bookRightAdapter;
    @ViewInject(R.id.my_book_right_close)
    private RelativeLayout my_book_right_close;

    private List<String> mYbookButtonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_book_right);
        mYbookButtonList = new ArrayList<String>();
        mYbookButtonList.add("所有图书");
        mYbookButtonList.add("已下载");
        bookRightAdapter = new BookRightAdapter(this);
        listView.setAdapter(bookRightAdapter);
        my_book_right_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(null);
            }
        });
    }

    private class BookRightAdapter extends BaseAdapter {
        class AppItem {
            KidButton kidButton;
        }

        private LayoutInflater inflater;

        private Context mContext;

        public BookRightAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final AppItem appItem;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_right_adapter, null);
                appItem = new AppItem();
                appItem.kidButton = convertView.findViewById(R.id.book_right_adapter_btn);
                convertView.setTag(appItem);
            } else {
                appItem = (AppItem) convertView.getTag();
            }
            appItem.kidButton.setText(mYbookButtonList.get(position));
            // Exactly one row is selected: the one whose index equals the shared flag.
            if(myBookButtonFlag == position){
                appItem.kidButton.setSelected(true);
            }else{
                appItem.kidButton.setSelected(false);
            }
            appItem.kidButton.setTag(position);
            appItem.kidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected changes nothing and just closes;
                    // any other row becomes the new selection and is returned.
                    if(v.isSelected()){
                        close(null);
                    }else{
                        int position = (Integer) v.getTag();
                        myBookButtonFlag = position;
                        v.setSelected(true);
                        bookRightAdapter.notifyDataSetChanged();
                        putResult(position);
                    }
                }
            });
            return convertView;
        }
        @Override
        public int getCount() {
            return mYbookButtonList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Returns the row index as a string, which the fragment parses back to an int.
     */
    private void putResult(int data){
        Intent intent = new Intent();
        intent.putExtra("myBookRightId", data + "");
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.book_right_exit);
    }

    @Override
    @OnClick(R.id.my_book_right_close)
    public void close(View v) {
        Intent intent = new Intent();
        // The result is still RESULT_OK, so the fragment plays the enter animation; the missing
        // "myBookRightId" tells it nothing was chosen.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.book_right_exit);
    }

    @Override
    public void onBackPressed() {
        close(null);
    }
}

/*
 * A single-field text editor that is opened with initial text, a title and a hint passed in
 * through arguments. onCreate copies the arguments into fields before onCreateView applies them to
 * the toolbar and the input. Tapping the right-hand "保存" text validates the input, hands it back
 * with setFragmentResult under the key "data" with RESULT_OK, and pops the screen.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;

import indi.shengl.util.BaseCommon;

public class EditTextBackFragment extends BaseBackFragment {

    AutoCompleteTextView et_text;

    /**
     * These empty defaults stay in place when no arguments bundle is set. A missing key inside a
     * bundle yields null from getString instead.
     */
    String text = "";
    String title = "";
    String tip = "";


    public static EditTextBackFragment newInstance(String text, String title, String tip) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("title", title);
        args.putString("tip", tip);
        EditTextBackFragment fragment = new EditTextBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            text = bundle.getString("text");
            title = bundle.getString("title");
            tip = bundle.getString("tip");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_edit_text, container, false);

        initToolbarNav(view);
        setTitle(title);

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    private void initView(View view) {
        et_text = (AutoCompleteTextView) view.findViewById(R.id.et_text);
        et_text.setText(text);
        et_text.setHint(tip);

        // initListener attaches to tv_right_txt, so it runs after this call in onCreateView.
        setRightTxt("保存");
    }


    private void initListener() {
        tv_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The special-character check runs before the length check, and both return early
                // without producing a result.
                if (BaseCommon.compileExChar(et_text.getText().toString())){
                    BaseCommon.tip(_mActivity,"昵称不能包含特殊字符");
                    return;
                }

                // The length is counted on the untrimmed text: "a" (1 character) is rejected,
                // while " a" (2 characters) passes.
                if (et_text.getText().toString().length()<2){
                    BaseCommon.tip(_mActivity,"昵称,2~10位汉字、字母或数字组成");
                    return;
                }


                // The result is set before pop, so the saved text goes back to the caller when
                // this screen closes.
                Bundle bundle = new Bundle();
                bundle.putString("data", et_text.getText().toString());
                setFragmentResult(RESULT_OK, bundle);

                pop();
            }
        });
    }
}

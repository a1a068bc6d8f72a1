/*
 * Shows one goods item's detail page: a header with a picture banner, owner and recipient info, a
 * paged comment list under it, and a bottom bar whose buttons depend on who is viewing and on the
 * item's status. The goods id comes from the arguments. onActivityCreated builds the comment
 * adapter once and calls postData, which stores the item in goodsDetailsBean and fills the header
 * through initHeadData; when that request finishes it loads comment page 1 through getCommentData.
 * Praise, follow, comment, delete, take-down and request actions change server state, then either
 * update views in place or call postData again. page, mIndex and move are shared by the list
 * listeners, getCommentData and moveToPosition.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.GoodsCommentAdapter;
import com.lorvorix.xianzhi.dialog.DeleteCommDialog;
import com.lorvorix.xianzhi.dialog.ListTipDialog;
import com.lorvorix.xianzhi.entity.UserInfoBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.ComplainBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyWantBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.candy.MyCandyBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsCommentsBean;
import com.lorvorix.xianzhi.network.bean.ApiGoodsDetailsBean;
import com.lorvorix.xianzhi.popupWindow.GiftsPopupWindow;
import com.lorvorix.xianzhi.popupWindow.SharePopupWindow;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsPraiseEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.userinfo.GoodsPicManage;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.widget.CommentView;
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;
import indi.shengl.util.SystemUtil;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 物品-物品详情
 */
public class GoodsDetailsBackFragment extends BaseBackFragment {
	
	/**
	 * Root view, cached so that onCreateView inflates and wires the layout only once; later calls
	 * return the same tree. It stays GONE until initHeadData makes it visible after the details
	 * arrive.
	 */
	View viewCurr;
	
	GoodsPicManage goodsPicManage;
	
	ImageView iv_back;
	TextView tv_toolbar_title;
	TextView tv_right_txt;
	
	XRecyclerView xrv_data;
	LinearLayoutManager mLinearLayoutManager;
	
	TextView tv_pic_num;
	TextView tv_title;
	TextView tv_description;
	TextView tv_address_name;
	TextView tv_goods_type;
	
	SimpleDraweeView sdv_user_pic_4;
	TextView tv_no_content_data_tip;
	TextView tv_user_name_4;
	ImageView iv_user_gender_4;
	TextView tv_user_info_4;
	LinearLayout ll_follow_selecte;
	LinearLayout ll_follow;
	
	LinearLayout ll_to_user;
	SimpleDraweeView sdv_user_pic;
	TextView tv_name;
	SimpleDraweeView sdv_goods_status;
	TextView tv_user_des;
	ImageView iv_goods_type_pic_new;
	TextView tv_message_num;
	
	//底部
	TextView tv_comment_num_tip;
	TextView tv_praise_num;
	Button btn_manage;
	Button btn_sold_out;
	Button btn_send_out;
	Button btn_has_apply;
	LinearLayout ll_my_want;
	
	LinearLayout ll_share;
	LinearLayout ll_comment;
	LinearLayout ll_like;
	TextView tv_like_num;
	ImageView iv_like_tip;
	
	RelativeLayout title_bar;
	ConvenientBanner convenientBanner;
	
	CommentView comment_view;
	TextView v_comment_bg;
	
	/**
	 * Goods id read from the arguments in onCreate; it is used in the detail, comment, delete and
	 * share paths and is passed to child screens.
	 */
	String id="";
	

	/**
	 * 1 时返回按钮直接关闭所在 Activity，否则支持滑动返回
	 */
	int fromActivity = 0;

    /**
     * Same as the two-argument factory with fromActivity 0, so the back button pops this fragment
     * and swipe-back is attached.
     */
    public static GoodsDetailsBackFragment newInstance(String goodsId) {
        Bundle args = new Bundle();
        args.putString("id", goodsId);
		args.putInt("fromActivity",0);
        GoodsDetailsBackFragment fragment = new GoodsDetailsBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * fromActivity is stored in the arguments and read back in onCreate; only the value 1 changes
	 * behaviour in onCreateView.
	 */
	public static GoodsDetailsBackFragment newInstance(String goodsId,int fromActivity) {
		Bundle args = new Bundle();
		args.putString("id", goodsId);
		args.putInt("fromActivity",fromActivity);
		GoodsDetailsBackFragment fragment = new GoodsDetailsBackFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because onCreateView branches on
        // fromActivity.
        Bundle args = getArguments();
        if (null != args) {
            id = args.getString("id");
			fromActivity = args.getInt("fromActivity");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Only the first call inflates and binds views. The order matters: initListener uses views
    	// found by initHead, initView and initBottom, so it must run last.
    	if (viewCurr==null) {
            viewCurr = inflater.inflate(R.layout.fragment_back_goods_details, container, false);
            initHead(viewCurr);
            setTitle("详情");
            initView(viewCurr, inflater, container);
            initBottom(viewCurr);
            initListener();
	        // Hidden until initHeadData shows it, so a half-filled page is not displayed while the
	        // request is pending.
	        viewCurr.setVisibility(View.GONE);
		}
		// initListener has already set iv_back to pop(); this replaces that listener so back
		// finishes the host activity, and the view is returned without the swipe-back wrapper.
		if (fromActivity == 1){
			iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_mActivity.finish();
				}
			});
			return viewCurr;
		}else {
			// Any value other than 1 wraps the view so the page can be closed by swiping.
			return attachToSwipeBack(viewCurr);
		}
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created once per fragment instance, so the detail request below runs only
		// on the first pass and not when the view is re-attached.
		if (commentAdapter==null) {
			commentAdapter = new GoodsCommentAdapter(_mActivity);
			commentAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position, View v) {
					// Opens the comment's own page with the comment and the item owner's id, so
					// goodsDetailsBean must already be loaded when a comment is tapped.
					start(GoodsCommentDetailsBackFragment.newInstance(commentAdapter.getData().get(position),goodsDetailsBean.getUser().getUserId()));
				}
			});

			commentAdapter.setOnLongClickListener(new GoodsCommentAdapter.onItemLongClickListener() {
				@Override
				public void onItemLongClick(int postion, View view) {
					// The position is stored before the checks, because the reused dialog callback
					// reads deletePostion when the user answers, not the value captured at
					// creation.
					deletePostion = postion;
					// Only comments written by the current user can be deleted; out-of-range
					// positions and other users' comments are ignored.
					if (postion >= 0 && postion < commentAdapter.getData().size() && commentAdapter.getData().get(postion).getUserId().equals(userManage.userInfo.getUid())) {
						// The dialog is built once and kept in a field; later long presses reuse
						// it with the updated deletePostion.
						if (deleteCommDialog == null) {
							deleteCommDialog = new DeleteCommDialog(_mActivity, "", "确定删除该评论？");
							deleteCommDialog.setClickCallback(new DeleteCommDialog.IClickCallback() {
								// The deletion runs from onCancel; onConfirm and onNeglect only
								// dismiss the dialog.
								@Override
								public void onCancel() {
									deleteCommDialog.dismiss();
									deleteComment(commentAdapter.getData().get(deletePostion).getId());

								}

								@Override
								public void onConfirm() {
									deleteCommDialog.dismiss();
								}

								@Override
								public void onNeglect() {
									deleteCommDialog.dismiss();
								}
							});
						}
						if (deleteCommDialog != null && !deleteCommDialog.isShowing()) deleteCommDialog.show();
					}
				}
			});
	        // Loads details and then, through postData's onFinish, the first comment page.
	        postData(true);
		}
		// Runs on every call because the cached view may be attached again and must always show
		// the same adapter.
		xrv_data.setAdapter(commentAdapter);
	}

	/**
	 * Deletes one comment by its id. On a 200 response it shows the server message and calls
	 * postData, which reloads the details (including the message count) and then comment page 1.
	 */
	private void deleteComment(String id) {
		MyRequestParams params = new MyRequestParams(_mActivity, this);
		HttpRequest.delete("https://api.swap-app.example/goods/comments/" + id, params, new MyJsonHttpRequestCallback(_mActivity, false) {

			@Override
			protected void onSuccess(com.alibaba.fastjson.JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				if (200 == jsonObject.getInteger("code")) {
					BaseCommon.tip(_mActivity,jsonObject.getString("msg"));
					postData(true);
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	private void initHead(View view) {
		title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		tv_toolbar_title = (TextView) view.findViewById(R.id.tv_toolbar_title);
		tv_right_txt = (TextView) view.findViewById(R.id.tv_right_txt);
	}

	private void initView(View view, LayoutInflater inflater, ViewGroup container) {
		tv_no_content_data_tip = (TextView) view.findViewById(R.id.tv_no_content_data_tip);
		xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);
		mLinearLayoutManager = new LinearLayoutManager(_mActivity);
		xrv_data.setLayoutManager(mLinearLayoutManager);
		// This listener finishes a scroll started by moveToPosition when the target was below the
		// visible range.
		xrv_data.addOnScrollListener(new RecyclerViewListener());   //滚动监听
		// The goods info block is added as a list header, so it scrolls together with the
		// comments.
		View headView = inflater.inflate(R.layout.in_goods_details_head, container, false);
		initHeadView(headView);
		xrv_data.addHeaderView(headView);
		xrv_data.setRefreshProgressStyle(22);
		xrv_data.setLoadingMoreProgressStyle(7);
		xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads the item details; postData's onFinish then fetches
				// comment page 1, which clears the old list.
				page = 1;
				postData(false);
			}

			@Override
			public void onLoadMore() {
				// page is advanced before the request, and getCommentData reads it when it builds
				// its parameters; it takes the page back if the request fails.
				page++;
				getCommentData(false);
			}
		});
	}

	private void initHeadView(View headView) {
		convenientBanner = (ConvenientBanner) headView.findViewById(R.id.convenientBanner);
		convenientBanner.setVisibility(View.VISIBLE);
		tv_pic_num = (TextView) headView.findViewById(R.id.tv_pic_num);
		// Banner height estimate used by settingToolbar: 39/75 of the screen width, in integer
		// math. For a 1080 px wide screen, 1080*39/75 = 561.
		sdvPichHeidht = Common.getDisplayMetrics(_mActivity).widthPixels * 39 / 75;
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		tv_description = (TextView) headView.findViewById(R.id.tv_description);
		tv_address_name = (TextView) headView.findViewById(R.id.tv_address_name);
		tv_goods_type = (TextView) headView.findViewById(R.id.tv_goods_type);
		sdv_user_pic_4 = (SimpleDraweeView) headView.findViewById(R.id.sdv_user_pic_4);
		tv_user_name_4 = (TextView) headView.findViewById(R.id.tv_user_name_4);
		iv_user_gender_4 = (ImageView) headView.findViewById(R.id.iv_user_gender_4);
		tv_user_info_4 = (TextView) headView.findViewById(R.id.tv_user_info_4);
		ll_follow_selecte = (LinearLayout) headView.findViewById(R.id.ll_follow_selecte);
		ll_follow = (LinearLayout) headView.findViewById(R.id.ll_follow);

		ll_to_user = (LinearLayout) headView.findViewById(R.id.ll_to_user);
		sdv_user_pic = (SimpleDraweeView) headView.findViewById(R.id.sdv_user_pic);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		sdv_goods_status = (SimpleDraweeView) headView.findViewById(R.id.sdv_goods_status);
		tv_user_des = (TextView) headView.findViewById(R.id.tv_user_des);
		iv_goods_type_pic_new = (ImageView) headView.findViewById(R.id.iv_goods_type_pic_new);
		tv_message_num = (TextView) headView.findViewById(R.id.tv_message_num);
	}


	private void initBottom(View view) {
		ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		tv_comment_num_tip = (TextView) view.findViewById(R.id.tv_comment_num_tip);
		ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
		iv_like_tip = (ImageView) view.findViewById(R.id.iv_like_tip);
		tv_like_num = (TextView) view.findViewById(R.id.tv_like_num);
		btn_manage = (Button) view.findViewById(R.id.btn_manage);
		btn_sold_out = (Button) view.findViewById(R.id.btn_sold_out);
		btn_send_out = (Button) view.findViewById(R.id.btn_send_out);
		ll_my_want = (LinearLayout) view.findViewById(R.id.ll_my_want);
		tv_praise_num = (TextView) view.findViewById(R.id.tv_praise_num);
		btn_has_apply = (Button) view.findViewById(R.id.btn_has_apply);
		v_comment_bg = (TextView) view.findViewById(R.id.v_comment_bg);
		comment_view = (CommentView) view.findViewById(R.id.comment_view);
		comment_view.setVisibility(View.GONE);
		v_comment_bg.setVisibility(View.GONE);
	}


	SharePopupWindow sharePopupWindow;
	GiftsPopupWindow giftsPopupWindow;
    private void initListener() {
		// Both avatars post a UserCenterEvenBus event: this one with the owner's id, the next with
		// the recipient's id. They read goodsDetailsBean at tap time, so it must already be
		// loaded.
		sdv_user_pic_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new UserCenterEvenBus(goodsDetailsBean.getUser().getUserId()));
			}
		});

	    sdv_user_pic.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    EventBus.getDefault().post(new UserCenterEvenBus(goodsDetailsBean.getToUser().getUserId()));
		    }
	    });

	    ll_follow_selecte.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Unfollowing asks for confirmation first. The buttons are switched right after
			    // follow(false) is sent, without waiting for the server reply.
			    if (userManage.userInfo.getLogin()){
					AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
					builder.setMessage("取消后在关注列表中将不在展示TA分享的物品信息");
					builder.setTitle("确定取消关注对方？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							follow(false);
							ll_follow.setVisibility(View.VISIBLE);
							ll_follow_selecte.setVisibility(View.GONE);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else {
					// SINGLETOP: a login screen already on top is not started again.
					start(LoginBackFragment.newInstance(),SINGLETOP);
				}
		    }
	    });

	    ll_follow.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if (userManage.userInfo.getLogin()){
				    // Sends the follow request and swaps to the followed state at once; the result
				    // only shows a tip.
				    follow(true);
					ll_follow.setVisibility(View.GONE);
					ll_follow_selecte.setVisibility(View.VISIBLE);
			    }else {
				    start(LoginBackFragment.newInstance(),SINGLETOP);
			    }
		    }
	    });

	    ll_share.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // The popup is filled from goodsDetailsBean on the first tap only; later taps
			    // reuse that content.
			    if (sharePopupWindow==null){
				    sharePopupWindow = new SharePopupWindow(_mActivity);
					sharePopupWindow.ShareData(_mActivity,
							goodsDetailsBean.getTitle(),
							goodsDetailsBean.getDescription(),
							goodsDetailsBean.getWebUrl(),
							goodsDetailsBean.getMainPic());
			    }
			    // Sets the static fields on UserManage to this item before the popup is shown.
			    UserManage.goodsId =id;
				UserManage.type= "1";
			    sharePopupWindow.showPop(ll_share);
		    }
	    });

	    ll_comment.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if(userManage.userInfo.getLogin()){
				    // Scrolls the list to position 10 before opening the comment input.
				    moveToPosition(10);
				    comment();
			    }else {
				    start(LoginBackFragment.newInstance(),SINGLETOP);
			    }
		    }
	    });

	    ll_like.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				if (userManage.userInfo.getLogin()){
					// Praise only goes forward: once getHasPraise is true, taps do nothing.
					if (!goodsDetailsBean.getHasPraise()){
						praise();
					}
				}else {
					start(LoginBackFragment.newInstance(),SINGLETOP);
				}
		    }
	    });

	    // This button is visible only to the owner (see initHeadData), so no login check is made
	    // here.
	    btn_manage.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    start(ApplyManageGoodsBackFragment.newInstance(id));
		    }
	    });

	    btn_sold_out.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
			    builder.setMessage("下架后可在“我的分享-->已下架”中重新编辑发布");
			    builder.setTitle("确定下架该物品？");
			    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					    // Runs only after the user confirms in the dialog.
					    goodsUnder();
				    }
			    });
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
				    }
			    });
			    builder.create().show();
		    }
	    });

	    ll_my_want.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if (userManage.userInfo.getLogin()){
				    // The gift popup is built once; the type picked in it goes to myWant, which
				    // checks the candy balance before continuing.
				    if (giftsPopupWindow==null){
					    giftsPopupWindow = new GiftsPopupWindow(_mActivity);
					    giftsPopupWindow.setCycleContext(GoodsDetailsBackFragment.this);
					    giftsPopupWindow.setOnClickListener(new GiftsPopupWindow.OnClickListener() {
						    @Override
						    public void onClick(int type) {
							    myWant(type);
						    }
					    });
				    }
				    giftsPopupWindow.showPop(ll_my_want);
			    }else {
				    start(LoginBackFragment.newInstance(),SINGLETOP);
			    }
		    }
	    });

		// Tapping the dimmed background closes the comment input together with the soft keyboard.
		v_comment_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment_view.setVisibility(View.GONE);
				v_comment_bg.setVisibility(View.GONE);
				hideSoftInput();
			}
		});

		// The toolbar is restyled while the finger drags. Returning false lets the list still
		// handle the touch.
		xrv_data.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_MOVE:
						settingToolbar();
						break;
				}
				return false;
			}
		});

		// This sets RecyclerView's single legacy listener, which runs alongside the
		// RecyclerViewListener added with addOnScrollListener in initView. It restyles the toolbar
		// whenever the scroll state changes.
		xrv_data.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				settingToolbar();
			}
		});

		convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (goodsDetailsBean!=null){
					// Shows the 1-based page and the number of comma-separated picture URLs: for
					// pics "a,b,c" with position 1 it reads "2/3".
					tv_pic_num.setText((position+1)+"/"+goodsDetailsBean.getPics().split(",").length);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tv_right_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userManage.userInfo.getLogin()){
					// Opens the complaint screen for this item with kind 1; logged-out users go to
					// login instead.
					start(ComplainBackFragment.newInstance(1,id));
				}else {                     //跳转到登录页
					start(LoginBackFragment.newInstance(),SINGLETOP);
				}
			}
		});

		// Default back action. onCreateView replaces it when fromActivity is 1.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop();
			}
		});

	    comment_view.setCommentBack(new CommentView.CommentBack() {
		    @Override
		    public void commentBack(String position) {
			    // Called after a comment is sent. It clears and hides the input, then reloads
			    // details and comment page 1 so the new comment and the count appear.
			    comment_view.getEt_comment_content().setText("");
			    comment_view.setVisibility(View.GONE);
			    v_comment_bg.setVisibility(View.GONE);
			    hideSoftInput();
			    page = 1;
			    postData(false);
		    }
	    });
    }

	int sdvPichHeidht = 0;
	/**
	 * Restyles the title bar from tv_title's on-screen y. While y is below the toolbar height the
	 * bar is a white overlay that fades by distance; otherwise it turns opaque white with the
	 * title shown.
	 */
	private void settingToolbar() {
		int[] location = new int[2] ;
		tv_title.getLocationOnScreen(location);				// 获取tv_title在屏幕内的位置
		int y = location[1];
		int toolbarH = SystemUtil.dip2px(_mActivity, 50);
		if (y > toolbarH){
			tv_toolbar_title.setVisibility(View.GONE);
			// Percent first, then scaled to 0..255. With sdvPichHeidht 561 and toolbarH 150: y=300
			// gives 411*100/561=73, then 73*255/100=186; y=151 gives 99, then 252. The closer
			// tv_title gets to the toolbar, the more opaque the bar becomes.
			int alpha = (sdvPichHeidht-y+toolbarH)*100/sdvPichHeidht*255/100;
			title_bar.setBackgroundColor(Color.argb(alpha,255,255,255));
			// At or below the banner height the formula could go negative, so the bar is forced
			// fully transparent.
			if (y >= sdvPichHeidht){
				title_bar.setBackgroundColor(Color.argb(0,255,255,255));
			}
			iv_back.setImageResource(R.mipmap.nav_return_white);
			iv_back.setBackgroundResource(R.drawable.bg_oval_transparent_44_black);
			tv_right_txt.setTextColor(_mActivity.getResources().getColor(R.color.white));
		}else {
			title_bar.setBackgroundColor(_mActivity.getResources().getColor(R.color.white));
			tv_toolbar_title.setVisibility(View.VISIBLE);
			iv_back.setImageResource(R.mipmap.nav_return_black2x);
			iv_back.setBackgroundColor(_mActivity.getResources().getColor(R.color.transparent));
			tv_right_txt.setTextColor(_mActivity.getResources().getColor(R.color.t01));
		}
	}
	
	/**
	 * Fills the header and bottom bar from goodsDetailsBean. It is called after each detail load
	 * and after praise, so every button's visibility is set again each time.
	 */
	private void initHeadData() {
		viewCurr.setVisibility(View.VISIBLE);
		if (goodsDetailsBean!=null){
			// opStatus 3 only shows the no-content tip and skips the rest of the header.
			if (goodsDetailsBean.getOpStatus()==3){
				tv_no_content_data_tip.setVisibility(View.VISIBLE);
			}else {
				// Common.getTitle may return null; then the plain title is used, otherwise the
				// styled text replaces it.
				SpannableString spannableString = Common.getTitle(goodsDetailsBean.getTitle(),_mActivity);
				if (spannableString==null){
					tv_title.setText(goodsDetailsBean.getTitle());
				}else {
					tv_title.setText("");
					tv_title.append(spannableString);
				}

				tv_description.setText(goodsDetailsBean.getDescription());
				Common.addressShow(tv_address_name,goodsDetailsBean.getProvince(),goodsDetailsBean.getCity(),goodsDetailsBean.getCounty());
				tv_goods_type.setText("类型："+goodsDetailsBean.getCategory());
				if (goodsDetailsBean.getUser()!=null){
					UserInfoBean user = goodsDetailsBean.getUser();
					Common.showPic(sdv_user_pic_4,user.getFaceUrl());
					tv_user_name_4.setTextColor(getResources().getColor(R.color.t01));
					tv_user_name_4.setText(user.getName());
					// One fixed display name is drawn in the main color; every other name uses
					// t01.
					if (tv_user_name_4.getText().toString().trim().equals("闲之情报局")){
						tv_user_name_4.setTextColor(getResources().getColor(R.color.main));
					}else{
						tv_user_name_4.setTextColor(getResources().getColor(R.color.t01));
					}
					// The adapter gets the owner's id so that it can treat the owner's comments
					// differently.
					commentAdapter.goodsUserId = goodsDetailsBean.getUser().getUserId();
					Common.showGender(iv_user_gender_4,user.getSex());
					// Relationship 1 shows the followed state; any other value shows the follow
					// button.
					if (user.getRelationship()==1){
						ll_follow_selecte.setVisibility(View.VISIBLE);
						ll_follow.setVisibility(View.GONE);
					}else {
						ll_follow_selecte.setVisibility(View.GONE);
						ll_follow.setVisibility(View.VISIBLE);
					}
					// On the viewer's own item, both follow buttons and the complaint text are
					// hidden, overriding the relationship branch above.
					if (user.getUserId().equals(userManage.userInfo.getUid())){
						ll_follow_selecte.setVisibility(View.GONE);
						ll_follow.setVisibility(View.GONE);
						tv_right_txt.setVisibility(View.GONE);
					}
					tv_user_info_4.setText("已赠送"+user.getGoodsSendOutCount()+"   获得糖果"+user.getHistoryAmount());
					// The banner is started only when the item has an owner object.
					showBanner(goodsDetailsBean.getPics());
				}

				if (goodsDetailsBean.getToUser()!=null){
					ll_to_user.setVisibility(View.VISIBLE);
					UserInfoBean user = goodsDetailsBean.getToUser();
					Common.showPic(sdv_user_pic,user.getFaceUrl());
					tv_name.setText(user.getName());
					// Gift ids "1", "2" and "3" each pick an icon; any other id leaves the
					// previous image in place.
					if (user.getGift()!=null) {
						if ("1".equals(user.getGift().getId())) {
							iv_goods_type_pic_new.setImageResource(R.mipmap.like3x);
						} else if ("2".equals(user.getGift().getId())) {
							iv_goods_type_pic_new.setImageResource(R.mipmap.very_like3x);
						} else if ("3".equals(user.getGift().getId())) {
							iv_goods_type_pic_new.setImageResource(R.mipmap.super_like3x);
						}
					}


					tv_user_des.setText(user.getContent());
				}else {
					ll_to_user.setVisibility(View.GONE);
				}
				tv_message_num.setText("留言 "+goodsDetailsBean.getMsgCount());

				// All action buttons are hidden first, so exactly one of the branches below
				// decides what is shown.
				btn_manage.setVisibility(View.GONE);
				btn_sold_out.setVisibility(View.GONE);
				btn_send_out.setVisibility(View.GONE);
				ll_my_want.setVisibility(View.GONE);
				btn_has_apply.setVisibility(View.GONE);
				tv_comment_num_tip.setText(""+goodsDetailsBean.getMsgCount());

				ll_like.setVisibility(View.VISIBLE);
				tv_like_num.setText(""+goodsDetailsBean.getPraiseCount());
				if (goodsDetailsBean.getHasPraise()){
					iv_like_tip.setImageResource(R.mipmap.goodsinfo_nice_selected2x);
					tv_like_num.setTextColor(_mActivity.getResources().getColor(R.color.red));
				}else {
					iv_like_tip.setImageResource(R.mipmap.goodsinfo_nice2x);
					tv_like_num.setTextColor(_mActivity.getResources().getColor(R.color.t01));
				}

				// Owner: status 4 shows only btn_send_out; any other status shows manage and
				// take-down.
				if (userManage.userInfo.getUid().equals(goodsDetailsBean.getUser().getUserId())){
					if (goodsDetailsBean.getStatus() == 4) {
						btn_send_out.setVisibility(View.VISIBLE);
					} else {
						btn_manage.setVisibility(View.VISIBLE);
						btn_sold_out.setVisibility(View.VISIBLE);
					}
				}else if (goodsDetailsBean.getStatus()==3 || goodsDetailsBean.getStatus()==4 || (goodsDetailsBean.getStatus()==2 && (goodsDetailsBean.getToUser() == null || !goodsDetailsBean.getToUser().getUserId().equals(goodsDetailsBean.getUser().getUserId())))){
					btn_send_out.setVisibility(View.VISIBLE);
				}else{
					// Otherwise the viewer has either already applied (a label with the applicant
					// count) or can apply through ll_my_want; the count appears in both cases.
					if (goodsDetailsBean.getHasApply()){
						btn_has_apply.setVisibility(View.VISIBLE);
						btn_has_apply.setText("已申请\n已有"+goodsDetailsBean.getApplyCount()+"人申请");
						ll_my_want.setVisibility(View.GONE);
					}else {
						btn_has_apply.setVisibility(View.GONE);
						ll_my_want.setVisibility(View.VISIBLE);
						tv_praise_num.setText("已有"+goodsDetailsBean.getApplyCount()+"人申请");
					}

				}
				// Repeats the opStatus 3 check after the buttons are laid out.
				if (goodsDetailsBean.getOpStatus() == 3){
					tv_no_content_data_tip.setVisibility(View.VISIBLE);
				}
			}
		}
	}

//	**************************************** 评论回复
	private void comment() {
		// Shows the comment overlay for this item and opens the keyboard on its text field. The
		// keyboard is hidden first so it is shown again freshly.
		hideSoftInput();
		comment_view.setVisibility(View.VISIBLE);
		v_comment_bg.setVisibility(View.VISIBLE);
		comment_view.setCycleContext(this);
		comment_view.setParams(id,"","");
		//弹出软键盘
		showSoftInput(comment_view.getEt_comment_content());
	}




//	******************************************************************************************  轮播图
	private void showBanner(String pics) {
		// One GoodsPicManage is kept. Later calls give it the current banner view before showing
		// the comma-separated picture list.
		if (goodsPicManage==null){
			goodsPicManage = new GoodsPicManage(_mActivity,this,convenientBanner);
		}else {
			goodsPicManage.setConvenientBanner(convenientBanner);
		}
		goodsPicManage.startShow(pics);
	}




//	***********************************************************************************   我也想要
	private void myWant(final int type) {
		// type is 1-based, so gift type 1 costs getGifts().get(0). If the usable candy is below
		// that cost, a dialog offers the candy screen instead of continuing.
		if (giftsPopupWindow.apiGiftBean.getUsable() < giftsPopupWindow.apiGiftBean.getGifts().get(type -1).getCandy()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
			builder.setMessage("您没有足够的糖果或部分糖果处于冻结状态");
			builder.setTitle("当前可用糖果不足");
			builder.setPositiveButton("获得糖果", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					start(MyCandyBackFragment.newInstance());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			// Type 1 first shows a list dialog; other types go straight to the request screen.
			if (type == 1) {
				ListTipDialog tipDialog = new ListTipDialog(_mActivity);
				tipDialog.setOnClickListener(new ListTipDialog.OnClickListener() {
					@Override
					public void onClick(int position) {
						// Option 1 opens the request screen, option 2 reopens the gift popup,
						// option 3 opens the candy screen; other positions do nothing.
						switch (position) {
							case 1:
								startForResult(MyWantBackFragment.newInstance(id, "" + type, goodsDetailsBean.getMainPic()), 100);
								break;
							case 2:
								giftsPopupWindow.showPop(ll_my_want);
								break;
							case 3:
								start(MyCandyBackFragment.newInstance());
								break;
						}
					}
				});
				tipDialog.show();
			} else {
				startForResult(MyWantBackFragment.newInstance(id, "" + type, goodsDetailsBean.getMainPic()), 100);
			}
		}
	}


	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// Request code 100 comes from the MyWantBackFragment calls in myWant; a successful request
		// reloads the details so the apply state and count update.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 100:
					postData(true);
					break;
			}
		}
	}

//    ****************************************** 网络请求
	
	private void postData(final Boolean isShowTip) {
		// Loads the item details with a signed request. A 200 response parses data into
		// goodsDetailsBean and redraws the header; any other code closes this page.
		MyRequestParams params = new MyRequestParams(_mActivity,this);
		params.md5Sign();
		HttpRequest.get("https://api.swap-app.example/goods/"+id,params, new MyJsonHttpRequestCallback(_mActivity) {
			@Override
			protected void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				if (200 == jsonObject.getInteger("code")) {
					JSONObject dataJson = jsonObject.getJSONObject("data");
					// When data is missing, the previous goodsDetailsBean stays and is drawn
					// again.
					if (dataJson!=null){
						goodsDetailsBean = JSONObject.parseObject(dataJson.toJSONString(),ApiGoodsDetailsBean.class);
					}
					if (goodsDetailsBean!=null){
						initHeadData();
					}
				}else{
					pop();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs whether or not the request succeeded, so comment page 1 is always
				// fetched after a detail request and the list is cleared.
				page = 1;
				getCommentData(false);
			}
		});
	}

	/**
	 * Holds only the batch parsed by the last comment response; the adapter's list keeps the full
	 * set.
	 */
	List<ApiGoodsCommentsBean> goodsCommentsBean = null;
	GoodsCommentAdapter commentAdapter;
	ApiGoodsDetailsBean goodsDetailsBean;
	/**
	 * Fetches one comment page. page is read when the parameters are built, so callers set it
	 * first: 1 to replace the list, or a higher value to append.
	 */
	private void getCommentData(final Boolean isShowTip) {
		MyRequestParams params = new MyRequestParams(_mActivity, this);
		params.addFormDataPart("page", page);
		params.md5Sign();
		HttpRequest.get("https://api.swap-app.example/goods/comments/" + id, params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
			// Set only on a 200 response; onFinish reads it to decide whether a failed load-more
			// must roll page back.
			boolean loaded;

			@Override
			protected void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				if (200 == jsonObject.getInteger("code")) {
					loaded = true;
					JSONArray dataJson = jsonObject.getJSONArray("data");
					// A response without "data" adds nothing, so a later page does not append the
					// previous batch again.
					goodsCommentsBean = null;
					if (dataJson != null) {
						goodsCommentsBean = JSONArray.parseArray(dataJson.toJSONString(), ApiGoodsCommentsBean.class);
					}
					//更新数据
					if (page == 1) {
						commentAdapter.getData().clear();
					}
					if (!BaseCommon.empty(goodsCommentsBean)){
						commentAdapter.getData().addAll(goodsCommentsBean);
					}

					commentAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the refresh spinner for page 1 and the load-more footer for later pages.
				if (page == 1) {
					xrv_data.refreshComplete();
				} else {
					xrv_data.loadMoreComplete();
					// A page that did not come is asked for again by the next load-more.
					if (!loaded) {
						page--;
					}
				}
			}
		});
	}


//	****************************************************************************** 关注
	private void follow(final Boolean follow) {
		// Follows or unfollows the item owner, using the owner's id as friendUserId: POST to
		// follow, DELETE to unfollow. The views were already switched by the caller; success only
		// shows a tip.
		MyRequestParams params = new MyRequestParams(_mActivity,this);
		params.addFormDataPart("friendUserId",goodsDetailsBean.getUser().getUserId());
		params.md5Sign();
		if (follow){
			HttpRequest.post("https://api.swap-app.example/follow",params, new MyJsonHttpRequestCallback(_mActivity,false) {
				@Override
				protected void onSuccess(JSONObject jsonObject) {
					super.onSuccess(jsonObject);
					if (200 == jsonObject.getInteger("code")) {
						BaseCommon.tip(_mActivity,"关注成功");
					}
				}});
		}else {
			HttpRequest.delete("https://api.swap-app.example/follow",params, new MyJsonHttpRequestCallback(_mActivity,false) {

				@Override
				protected void onSuccess(JSONObject jsonObject) {
					super.onSuccess(jsonObject);
					if (200 == jsonObject.getInteger("code")) {
						BaseCommon.tip(_mActivity,"取消关注成功");
					}
				}
			});
		}


	}

//	********************************************************************************************  物品点赞
	private void praise() {
		// Updates locally before the server answers: the caller allows this only when not yet
		// praised, so hasPraise becomes true and the count goes up by one, for example 4 to 5.
		// initHeadData redraws the red icon at once; onSuccess only broadcasts the praise event.
		goodsDetailsBean.setHasPraise(!goodsDetailsBean.getHasPraise());
		goodsDetailsBean.setPraiseCount(goodsDetailsBean.getPraiseCount() + 1);
		initHeadData();
		MyRequestParams params = new MyRequestParams(_mActivity, this);
		params.addFormDataPart("goodsId", goodsDetailsBean.getId());
		params.md5Sign();
		HttpRequest.post("https://api.swap-app.example/goods/praise", params, new MyJsonHttpRequestCallback(_mActivity,false) {
			@Override
			protected void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				if (200 == jsonObject.getInteger("code")) {
					EventBus.getDefault().post(new GoodsPraiseEvenBus(goodsDetailsBean.getId()));
				}
			}
		});
	}

//	*********************************************************************************************  下架物品
	private void goodsUnder() {
		// Takes the item down with a PUT. On a 200 response a tip is shown and the no-content
		// message appears; the buttons are not redrawn.
		MyRequestParams params = new MyRequestParams(_mActivity, this);
		params.md5Sign();
		HttpRequest.put("https://api.swap-app.example/goods/under/" + goodsDetailsBean.getId(), params, new MyJsonHttpRequestCallback(_mActivity,false) {

			@Override
			protected void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				if (200 == jsonObject.getInteger("code")) {
					BaseCommon.tip(_mActivity,"下架成功");
					tv_no_content_data_tip.setVisibility(View.VISIBLE);
				}
			}
		});
	}


//	************************************************************************************************* recycleView 分页和上拉
	int mIndex = 0;
	/**
	 * Current comment page, 1-based. It is reset to 1 by refresh, postData and commentBack, and
	 * raised by load-more.
	 */
	int page = 1;
	/**
	 * Starts as true, so the very first onScrolled also aligns item mIndex (0 at first) to the
	 * top.
	 */
	Boolean move = true;
	/**
	 * Brings adapter position n to the top of the list. Example with n=10: if 10 is at or above
	 * the first visible item, scrollToPosition(10) already puts it at the top. If it is on screen,
	 * the list scrolls by that child's top offset. If it is below the screen, scrollToPosition
	 * only brings it to the bottom edge, so move is set and RecyclerViewListener finishes the
	 * scroll.
	 */
	private void moveToPosition(int n) {
		mIndex = n;
		int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
		int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
		if (n <= firstItem) {
			xrv_data.scrollToPosition(n);
		} else if (n <= lastItem) {
			// A child index is the adapter position minus the first visible position; its top is
			// the distance still left to scroll.
			int top = xrv_data.getChildAt(n - firstItem).getTop();
			xrv_data.scrollBy(0, top);
		} else {
			xrv_data.scrollToPosition(n);
			move = true;
		}
	}

	DeleteCommDialog deleteCommDialog = null;
	/**
	 * No valid position until a long press stores one.
	 */
	int deletePostion = -11;
	/**
	 * Finishes a deferred moveToPosition on the next scroll event: it clears move and scrolls the
	 * target child, if now attached, up to the top.
	 */
	class RecyclerViewListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (move) {
				move = false;
				// Child index of mIndex; out-of-range values, such as when the target is still not
				// laid out, are skipped.
				int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
				if (0 <= n && n < xrv_data.getChildCount()) {
					int top = xrv_data.getChildAt(n).getTop();
					xrv_data.scrollBy(0, top);
				}
			}
		}
	}


//	*******************************************************************************************  统计

	@Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking; onPause ends the same "Goods" page so each start is paired with
        // an end.
        MobclickAgent.onPageStart("Goods"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
	    MobclickAgent.onPageEnd("Goods");
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}

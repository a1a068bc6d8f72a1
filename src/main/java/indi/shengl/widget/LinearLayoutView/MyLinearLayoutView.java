/*
 * Inflates my_linearlayout_view into this RelativeLayout and caches its icon frame, icon, red dot,
 * title, right tip and arrow views. Every constructor calls initView, so the cached references
 * exist before any getter, setter, setTitle or goneIcon call. The getters hand those child views
 * out so that callers can change text, images or visibility the class does not wrap.
 */
package indi.shengl.widget.LinearLayoutView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import indi.shengl.R;

public class MyLinearLayoutView extends RelativeLayout {
    private Context mContext;
 FrameLayout fl_icon;//icon布局，控制是否可见
 ImageView iv_icon;
 TextView tv_red_dot;
 TextView tv_title;
 TextView tv_right_tip;
 ImageView iv_go_tip;

    public MyLinearLayoutView(Context context) {
        super(context,null);
        this.mContext =context;
        initView(null);
    }

    public MyLinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        this.mContext =context;
        initView(attrs);
    }

    public MyLinearLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext =context;
        initView(attrs);
    }

    /**
     * attrs is accepted but never read, so XML attributes on this view do not reach the children.
     */
    private void initView(AttributeSet attrs) {

      // Passing this as the root attaches the inflated children directly to this view, which is
      // what lets the findViewById calls below find them.
      LayoutInflater.from(mContext).inflate(R.layout.my_linearlayout_view,this);

        fl_icon = (FrameLayout) findViewById(R.id.fl_icon);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_red_dot = (TextView) findViewById(R.id.tv_red_dot);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right_tip= (TextView) findViewById(R.id.tv_right_tip);
        iv_go_tip = (ImageView) findViewById(R.id.iv_go_tip);

    }

  public void setTitle(String title){
      tv_title.setText(title);
  }

   /**
    * GONE rather than INVISIBLE, so the icon frame stops taking layout space and the title can
    * move into it.
    */
   public void goneIcon(){
       fl_icon.setVisibility(GONE);

  }

    public FrameLayout getFl_icon() {
        return fl_icon;
    }

    /**
     * These setters only replace the cached reference and do not add the view to the layout. Later
     * setTitle or goneIcon calls then act on whatever view was passed in.
     */
    public void setFl_icon(FrameLayout fl_icon) {
        this.fl_icon = fl_icon;
    }

    public ImageView getIv_icon() {
        return iv_icon;
    }

    public void setIv_icon(ImageView iv_icon) {
        this.iv_icon = iv_icon;
    }

    public TextView getTv_red_dot() {
        return tv_red_dot;
    }

    public void setTv_red_dot(TextView tv_red_dot) {
        this.tv_red_dot = tv_red_dot;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public void setTv_title(TextView tv_title) {
        this.tv_title = tv_title;
    }

    public TextView getTv_right_tip() {
        return tv_right_tip;
    }

    public void setTv_right_tip(TextView tv_right_tip) {
        this.tv_right_tip = tv_right_tip;
    }

    public ImageView getIv_go_tip() {
        return iv_go_tip;
    }

    public void setIv_go_tip(ImageView iv_go_tip) {
        this.iv_go_tip = iv_go_tip;
    }
}

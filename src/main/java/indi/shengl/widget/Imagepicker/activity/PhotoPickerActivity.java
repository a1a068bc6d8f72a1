/*
 * Lets the user pick images from the device and returns their file paths to the caller. Once read
 * permission is held, a loader queries the device's images and onLoadFinished fills PhotoAdapter's
 * path list for the upper grid. The list returned by pictureChooseAdapter.getData() is the one
 * selection state: choose() edits it when a grid cell is tapped, PhotoAdapter reads it to draw
 * each check mark, and the done button returns it. After each change showChoose() refreshes the
 * counter, the chosen strip and both grids.
 */
package indi.shengl.widget.Imagepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import indi.shengl.R;
import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;
import indi.shengl.widget.Imagepicker.adapter.PictureChooseAdapter;
import indi.shengl.widget.Imagepicker.entity.AlbumBean;
import indi.shengl.widget.Imagepicker.loader.PhotoLoader;

import java.util.ArrayList;

/**
 * 选择本机图片。
 * 传入：type 1 为多选（最多 maxCount 张，未给时 9 张），其他为单选（如头像）。
 * 返回 RESULT_OK，"path"：多选时为 ArrayList&lt;String&gt;，单选时为 String（图片文件路径）。
 */
public class PhotoPickerActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code for the permission dialog; onRequestPermissionsResult ignores replies carrying
     * any other code.
     */
    private static final int REQUEST_PERMISSION = 1;

    /**
     * 1 means multi-select; any other value means single-select.
     */
    int type = 0;
    /**
     * Limit checked in choose() and shown in the counter.
     */
    int maxCount = 1;

    ImageView iv_back;
    TextView tv_right_txt, tv_no_photo;
    RecyclerView rv_photo, rv_choose;

    PhotoAdapter photoAdapter;
    /**
     * 已选的图片，按选择的先后；它的 getData() 就是已选列表
     */
    PictureChooseAdapter pictureChooseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_picker);

        type = getIntent().getIntExtra("type", 0);
        // Example: type 1 with no maxCount extra gives 9; type 0 with maxCount 5 still gives 1.
        maxCount = type == 1 ? getIntent().getIntExtra("maxCount", 9) : 1;

        initView();
        initListener();
        // Runs before any image loads, so the counter starts at 完成(0/max) and the empty chosen
        // strip is hidden.
        showChoose();

        // 读本机图片要先有权限
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below API 23 permissions are granted at install, so the loader starts at once; from API
        // 33 images need READ_MEDIA_IMAGES instead of storage reading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            // Loader id 0 with no args; onCreateLoader uses neither.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_right_txt = (TextView) findViewById(R.id.tv_right_txt);
        tv_no_photo = (TextView) findViewById(R.id.tv_no_photo);

        rv_photo = (RecyclerView) findViewById(R.id.rv_photo);
        rv_photo.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoAdapter();
        rv_photo.setAdapter(photoAdapter);

        rv_choose = (RecyclerView) findViewById(R.id.rv_choose);
        rv_choose.setLayoutManager(new GridLayoutManager(this, 4));
        pictureChooseAdapter = new PictureChooseAdapter(this);
        rv_choose.setAdapter(pictureChooseAdapter);
    }

    private void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the live selection list; when it is empty nothing is returned and the
                // screen stays open.
                ArrayList<String> chosen = pictureChooseAdapter.getData();
                if (chosen.isEmpty()) {
                    BaseCommon.tip(PhotoPickerActivity.this, "请选择图片");
                    return;
                }
                Intent data = new Intent();
                if (type == 1) {
                    // Multi-select returns a copy of the list in the order chosen; single-select
                    // returns its only path as a String, since choose() keeps at most one there.
                    data.putStringArrayListExtra("path", new ArrayList<>(chosen));
                } else {
                    data.putExtra("path", chosen.get(0));
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // 已选图片上的叉：适配器已把它从已选列表去掉，这里刷新网格和计数
        pictureChooseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                showChoose();
            }
        });
    }

    /**
     * 点网格里的图片：已选的取消，未选的选上（多选超过上限时提示，单选时替换）
     */
    private void choose(String path) {
        ArrayList<String> chosen = pictureChooseAdapter.getData();
        // Example with maxCount 9 and 9 chosen: tapping a chosen image removes it, leaving 8;
        // tapping an unchosen one shows the limit tip. In single mode a second image replaces the
        // first.
        if (chosen.contains(path)) {
            // remove(Object) matches by equals, so the path itself is removed, not an index.
            chosen.remove(path);
        } else if (type != 1) {
            // 单选：换成这一张
            chosen.clear();
            chosen.add(path);
        } else if (chosen.size() >= maxCount) {
            BaseCommon.tip(this, "最多只能选择" + maxCount + "张图片");
            // Returns before showChoose() because nothing changed.
            return;
        } else {
            chosen.add(path);
        }
        showChoose();
    }

    private void showChoose() {
        ArrayList<String> chosen = pictureChooseAdapter.getData();
        // For example 2 of 9 chosen reads 完成(2/9).
        tv_right_txt.setText("完成(" + chosen.size() + "/" + maxCount + ")");
        rv_choose.setVisibility(chosen.isEmpty() ? View.GONE : View.VISIBLE);
        pictureChooseAdapter.notifyDataSetChanged();
        // The photo grid is rebound too, because each cell's check mark depends on the chosen
        // list.
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLoaderManager().initLoader(0, null, this);
            } else {
                BaseCommon.tip(this, "没有读取图片的权限");
                // No loader is started, so the grid stays empty under the tip.
                tv_no_photo.setVisibility(View.VISIBLE);
            }
        }
    }

    // ---------- 本机图片（全部相册，新的在前） ----------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the album with id ALBUM_ID_ALL, the one AlbumBean.isAll() reports as all images.
        return PhotoLoader.newInstance(this, new AlbumBean(AlbumBean.ALBUM_ID_ALL));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // 查询不到（为null）或没有图片时显示空网格和提示
        photoAdapter.getData().clear();
        // The clear above keeps a reload from appending duplicates; moveToFirst is false on an
        // empty cursor, so the loop runs only when a row exists.
        if (cursor != null && cursor.moveToFirst()) {
            // Throws IllegalArgumentException if the cursor has no DATA column.
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            do {
                String path = cursor.getString(column);
                if (!BaseCommon.empty(path)) {
                    photoAdapter.getData().add(path);
                }
            } while (cursor.moveToNext());
        }
        photoAdapter.notifyDataSetChanged();
        tv_no_photo.setVisibility(photoAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is no longer usable, so the paths read from it are dropped and the grid
        // emptied.
        photoAdapter.getData().clear();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 本机图片网格，右上角标出是否已选
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

        /**
         * Filled only by onLoadFinished through getData(); positions in the grid are indexes into
         * this list.
         */
        private ArrayList<String> mItems = new ArrayList<>();
        private LayoutInflater mInflater = LayoutInflater.from(PhotoPickerActivity.this);

        public ArrayList<String> getData() {
            return mItems;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_photo_picker, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final String path = mItems.get(position);
            BaseCommon.setLocalPic(holder.sdv_pic, "file://" + path);
            // A linear contains() on the chosen list per bind; it is cheap because that list is at
            // most maxCount long.
            holder.iv_check.setImageResource(pictureChooseAdapter.getData().contains(path)
                    ? R.mipmap.global_bavecheckde2x : R.mipmap.notcheck_46fx2x);
            // The listener is set again on every bind so a recycled holder acts on the path it now
            // shows, not the one it was created for.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout ll_item;
            SimpleDraweeView sdv_pic;
            ImageView iv_check;

            public MyViewHolder(View itemView) {
                super(itemView);
                ll_item = (RelativeLayout) itemView.findViewById(R.id.ll_item);
                sdv_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
                iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            }
        }
    }
}

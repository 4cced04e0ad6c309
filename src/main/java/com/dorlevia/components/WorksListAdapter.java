/*
 * Binds a list of WorkVO items to the rows of the works list. Each row is inflated once, and its
 * child views are looked up lazily through a ViewCache kept in the row's tag. On every bind, the
 * thumbnail and avatar come from the shared ImageCache, or fall back to placeholder images from
 * AppResource. Clicks on a thumbnail are passed to the MainPageMediator given to the constructor.
 */
package com.dorlevia.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevia.AppResource;
import com.dorlevia.R;
import com.dorlevia.mediator.MainPageMediator;
import com.dorlevia.utils.TimeUtil;
import com.dorlevia.vo.WorkVO;

import java.util.List;

public class WorksListAdapter extends ArrayAdapter<WorkVO> {
    /**
     * The mediator is kept only for forwarding thumbnail clicks; the items themselves are handed
     * to ArrayAdapter and come back through getItem.
     */
    public WorksListAdapter(Context context, int resource, List<WorkVO> objects, MainPageMediator mediator) {
        super(context, resource, objects);
        mediator_ = mediator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter's context must be an Activity, since its layout inflater is used; any other
        // context fails this cast.
        Activity activity = (Activity) getContext();

        View rowView = convertView;
        ViewCache viewCache;

        // A null convertView means no row is available for reuse, so a new one is inflated and
        // given its ViewCache and click listener. A recycled row already carries both through its
        // tag.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.works_list_item, null);

            viewCache = new ViewCache(rowView);
            rowView.setTag(viewCache);

            ImageView workThumbImageView = viewCache.getWorkThumbView();
            // The listener is attached once per inflated row. Because the thumbnail's tag is
            // refreshed on each bind, a reused row still reports the item it currently shows.
            workThumbImageView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v) {
                    mediator_.onThumbImageClick(v);
                }
            });
        } else {
            viewCache = (ViewCache) rowView.getTag();
        }

        WorkVO work = getItem(position);

        ImageView workThumbImageView = viewCache.getWorkThumbView();
        ImageView avatarImageView = viewCache.getAvatarView();

        // The tag holds the position plus one, so the first item (position 0) is tagged 1; the
        // click handler receives this view and with it the tag.
        workThumbImageView.setTag(position + 1);

        // Either lookup may miss, for example when a bitmap has not been loaded yet, and then
        // returns null.
        Bitmap thumbBitmap = ImageCache.getInstance().getThumbBitmap(work.thumb_path);
        Bitmap avatarBitmap = ImageCache.getInstance().getAvatarBitmap(work.avatar_path);

        // On a miss the placeholder is set rather than leaving the view alone, so a recycled row
        // never keeps the previous item's picture.
        if (thumbBitmap != null) {
            workThumbImageView.setImageBitmap(thumbBitmap);
        } else {
            workThumbImageView.setImageBitmap(AppResource.thumbEmptyImage);
        }

        if (avatarBitmap != null) {
            avatarImageView.setImageBitmap(avatarBitmap);
        } else {
            avatarImageView.setImageBitmap(AppResource.avatarEmptyImage);
        }

        viewCache.getWorkTitleView().setText(work.name);
        viewCache.getUsernameView().setText(work.user_name);
        // The view count and the elapsed upload time are shown with fixed text suffixes; TimeUtil
        // turns the elapsed seconds into the time text.
        viewCache.getViewCommentView().setText(work.view_count + " 人气");
        viewCache.getUploadTimeView().setText(TimeUtil.getTimeDesc(work.elapsed_secs) + "上传");

        return rowView;
    }

    private MainPageMediator mediator_;

    /**
     * Holds one row's child views so that each findViewById runs at most once per row. Every
     * getter looks its view up on the first call and returns the stored reference after that.
     */
    class ViewCache {
        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public ImageView getWorkThumbView() {
            if (workThumbView == null) {
                workThumbView = (ImageView) baseView.findViewById(R.id.work_thumb);
            }

            return workThumbView;
        }

        public ImageView getAvatarView() {
            if (avatarView == null) {
                avatarView = (ImageView) baseView.findViewById(R.id.work_avatar);
            }

            return avatarView;
        }

        public TextView getWorkTitleView() {
            if (workTitleView == null) {
                workTitleView = (TextView) baseView.findViewById(R.id.work_title);
            }

            return workTitleView;
        }

        public TextView getUsernameView() {
            if (usernameView == null) {
                usernameView = (TextView) baseView.findViewById(R.id.work_user_name);
            }

            return usernameView;
        }

        public TextView getViewCommentView() {
            if (viewCommentView == null) {
                viewCommentView = (TextView) baseView.findViewById(R.id.work_view_comment);
            }

            return viewCommentView;
        }

        public TextView getUploadTimeView() {
            if (uploadTimeView == null) {
                uploadTimeView = (TextView) baseView.findViewById(R.id.work_upload_time);
            }

            return uploadTimeView;
        }

        /**
         * The inflated row that every lookup searches.
         */
        private View baseView;
        private TextView uploadTimeView;
        private TextView viewCommentView;
        private TextView usernameView;
        private TextView workTitleView;
        private ImageView avatarView;
        private ImageView workThumbView;
    }
}

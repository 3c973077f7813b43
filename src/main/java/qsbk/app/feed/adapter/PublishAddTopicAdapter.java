/*
 * Shows a list of topics, each with a picture, title and introduction; tapping a row returns that
 * topic to the calling screen as the "topic" extra with RESULT_OK and then finishes the host
 * activity.
 */
package qsbk.app.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.List;

import com.bytedance.applog.tracker.Tracker;
import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.Topic;
import qsbk.app.feed.R;

public class PublishAddTopicAdapter extends BaseRecyclerViewAdapter<Topic> {

    public PublishAddTopicAdapter(Context context, List<Topic> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_publish_add_topic;
    }

    @Override
    protected void updateData(int position, ViewHolder vh, int itemType, Topic topic) {
        if (topic != null) {
            vh.setImageURI(R.id.topic_pic, topic.pic)
                    .setText(R.id.topic_name, topic.title)
                    .setText(R.id.topic_intro, topic.introduce);
            // The listener is set again on every bind so that it captures this row's topic, not
            // one from a recycled view.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // With a non-Activity context the tap is only passed to Tracker and nothing is
                    // returned.
                    if(mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent();
                        intent.putExtra("topic", topic);
                        //设置返回数据
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });
        }

    }
}

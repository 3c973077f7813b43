/*
 * Shows one gift, with its image, its name and a count, from a UserGiftData. The layout is
 * inflated into this view once in the constructor.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.UserGiftData;
import qsbk.app.live.R;

public class UserGiftGallery extends RelativeLayout{
    private static final String TAG = "UserGiftGallery";

    public SimpleDraweeView icon;
    public TextView name;
    public TextView count;

    public UserGiftGallery(Context context){
        this(context, null);
    }

    public UserGiftGallery(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public UserGiftGallery(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The null check on icon means the layout is inflated into this view only once per instance;
     * with this as the root, the returned view is this layout.
     */
    private void init(){
        if(icon == null){
            View view = View.inflate(getContext(), R.layout.user_gift_gallery_view, this);

            name = view.findViewById(R.id.gift_name);
            icon = view.findViewById(R.id.gift_icon);
            count = view.findViewById(R.id.gift_count);
        }
    }


    /**
     * Null data leaves the current contents unchanged; the count is turned into text by string
     * concatenation.
     */
    public void setGiftInfo(UserGiftData data){
        if(data != null) {
            icon.setImageURI(data.imageUrl);
            name.setText(data.giftName);
            count.setText(data.count + "");
        }
    }

}

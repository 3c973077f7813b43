/*
 * Copies the "showMode" int extra from the launching intent into UserTaskActivity.mShowMode for
 * ARouter injection. If the extra is absent, the field's current value is kept as the default.
 */
package qsbk.app.live.ui.task;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserTaskActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        UserTaskActivity substitute = (UserTaskActivity)target;
        // Passing the field as the default keeps SHOW_MODE_NORMAL when the intent has no
        // "showMode".
        substitute.mShowMode = substitute.getIntent().getIntExtra("showMode", substitute.mShowMode);
    }
}

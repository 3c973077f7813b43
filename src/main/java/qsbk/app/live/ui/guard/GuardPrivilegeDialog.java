/*
 * Reuses the noble privilege dialog for guard privileges, changing only the layout it inflates.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;

import qsbk.app.core.model.PrivilegeItem;
import qsbk.app.live.R;
import qsbk.app.live.ui.noble.NoblePrivilegeDialog;

public class GuardPrivilegeDialog extends NoblePrivilegeDialog {
    public GuardPrivilegeDialog(Context context, PrivilegeItem item) {
        super(context, item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_privilege_dialog;
    }
}

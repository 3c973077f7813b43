/*
 * Plain holder of an int conf_ver and a list of UserExtra entries, with public fields and no
 * logic.
 */
package qsbk.app.remix.ui.user.edit;

import java.util.List;

import qsbk.app.core.model.UserExtra;

public class UserExtraConfig {

    public int conf_ver;
    public List<UserExtra> ls;

}

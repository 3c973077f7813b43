/*
 * Guard page data that the pay and task fragments read from the host activity: pack, pay options,
 * own guard state and tasks.
 */
package qsbk.app.live.ui.guard;

import java.util.List;

import qsbk.app.live.model.UserTask;

public class GuardResponse {
    public int count;
    public GuardPack pack;
    public GuardPayInfo pay_info;
    public int intimacy;
    public GuardInfo self;
    public List<UserTask> task_info;
    public String ruleUrl;
}

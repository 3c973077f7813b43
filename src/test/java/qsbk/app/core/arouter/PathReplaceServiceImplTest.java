/*
 * Checks that PathReplaceServiceImpl rewrites old route paths to their current routes and keeps
 * their queries. /live/web/full gains next=trans_web while /live/web gains next=web, and a path
 * that matches no rule comes back as the very same Uri instance.
 */
package qsbk.app.core.arouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Old route paths are rewritten to the screens that now serve them; the longer prefix wins. */
@RunWith(RobolectricTestRunner.class)
public class PathReplaceServiceImplTest {

    @Test
    public void oldPathsMapToCurrentRoutes() {
        PathReplaceServiceImpl service = new PathReplaceServiceImpl();
        assertEquals("/live/detail?url=u&next=trans_web", service.forUri(Uri.parse("/live/web/full?url=u")).toString());
        assertEquals("/live/detail?next=web", service.forUri(Uri.parse("/live/web")).toString());
        assertEquals("/user/list?type=fans", service.forUri(Uri.parse("/user/fans")).toString());
        assertEquals("/live/detail?pos=3", service.forUri(Uri.parse("/live/hot/detail?pos=3")).toString());
        Uri other = Uri.parse("/web/common?url=u");
        assertSame(other, service.forUri(other));
    }
}

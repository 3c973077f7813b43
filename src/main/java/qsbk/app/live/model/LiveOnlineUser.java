package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.TemplateUtils;

/**
 * Only Jackson keys are declared here. Gson would map these fields by their Java names.
 */
public class LiveOnlineUser implements Serializable {
    @JsonProperty("av")
    public String avatar;
    @JsonProperty("f")
    public String avatarBorderPath;
    @JsonProperty("pt")
    public String avatarBorderTemplate;
    @JsonProperty("c")
    public long cp;
    @JsonProperty("i")
    public long id;
    @JsonProperty("l")
    public int level;
    @JsonProperty("ms")
    public int mysteryMan;
    @JsonProperty("s")
    public long source;

    /**
     * Copies id (as the origin id), avatar, origin, mystery flag and border into a new User. cp and
     * level are not carried over.
     */
    public User convertToUser() {
        User user = new User();
        user.originId = id;
        user.headUrl = avatar;
        user.origin = source;
        user.isMysteryMan = mysteryMan == 1;
        user.avatarBorderUrl = getAvatarBorderUrl();
        return user;
    }

    /**
     * Recomputed on every call from avatarBorderTemplate and avatarBorderPath.
     */
    public String getAvatarBorderUrl() {
        return TemplateUtils.templateReplace(avatarBorderTemplate, avatarBorderPath);
    }
}

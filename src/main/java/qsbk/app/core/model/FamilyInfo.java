/*
 * Filled by Gson from the "family" object of a User: the family's id, its badge and its level.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FamilyInfo implements Serializable {
    @SerializedName("family_id")
    public long familyId;
    public String badge;
    public int level;
}

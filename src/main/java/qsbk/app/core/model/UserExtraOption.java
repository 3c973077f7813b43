package qsbk.app.core.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

/**
 * A category of choices of a profile field, and its choices.
 */
public class UserExtraOption implements IPickerViewData, Serializable {
    public String id;
    public String name;
    public String icon;
    public List<String> selects;

    @Override
    public String getPickerViewText() {
        return name;
    }
}
